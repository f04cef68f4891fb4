/*
 * Registers this library's native modules with React Native. The host app constructs the package
 * with its Application, which only IotDevicesManagerModule receives.
 */
package com.telbevan.react_native_jxiot_v3

import android.app.Application
import android.view.View
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class ReactIotPackage(private val application: Application):ReactPackage {

    /**
     * A fresh instance of each of the four modules is built per React context. Each new context
     * therefore creates its own HTTP server manager and adds its own lifecycle observer.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val list = mutableListOf<NativeModule>()
        list.add(IotAppManagerModule(reactContext))
        list.add(IotHttpServerManagerModule(reactContext))
        list.add(IotDevicesManagerModule(application,reactContext))
        list.add(PushModule(reactContext))
        return list
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> {
        // The package provides no native views.
        return emptyList()
    }
}
