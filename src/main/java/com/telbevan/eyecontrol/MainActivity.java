package com.telbevan.eyecontrol;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.telbevan.react_native_jxiot_v3.PushModule;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the push SDK receives an activity whose base setup has
        // already completed.
        PushModule.initPushSDK(this);
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is
     * used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "EyeControl";
    }
}
