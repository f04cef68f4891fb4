/*
 * Application class that hosts React Native and sets up native code and push at process start. Its
 * single ReactNativeHost lists the packages whose native modules JavaScript can call, and onCreate
 * initialises SoLoader and then calls PushHelper before any activity exists.
 */
package com.telbevan.eyecontrol;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.telbevan.library_umeng.invokenative.PushHelper;
import com.telbevan.react_native_jxiot_v3.ReactIotPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // ReactIotPackage gets the Application itself, and JsContext in the tests reads this
            // list reflectively and keeps only its modules.
            return Arrays.asList(new MainReactPackage(), new ReactIotPackage(MainApplication.this));
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SoLoader.init(this, false);
        PushHelper.logEnabled(false);
        PushHelper.preInit(this);
    }
}
