package com.telbevan.eyecontrol

import android.app.Application
import android.content.ComponentName
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.os.Looper
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.soloader.SoLoader
import com.google.gson.Gson
import com.telbevan.library_webservice.service.WebService
import com.telbevan.react_native_jxiot_v3.ReactIotPackage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/*
 * The JavaScript side of React Native, played on the JVM (its engine and native bridge are C++):
 * a React context whose device events are recorded, JVM maps in place of the JNI-backed ones, and
 * promises that record how they are settled. Shared by the example and the module tests.
 */

/** Arguments.createMap builds a JNI-backed map; on the JVM it hands out a JavaOnlyMap. */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()
    }
}

/** Starts the app as Android would, with external storage mounted. */
fun startApp(): MainApplication {
    SoLoader.setInTestMode()
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    return RuntimeEnvironment.getApplication() as MainApplication
}

/** Android reports a Wi-Fi network with this capability to every network callback the app registered. */
fun reportNetwork(app: Application, capability: Int) {
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(capability)
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.toList()
        .forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), caps) }
}

/** Android reports the network lost to every network callback the app registered. */
fun loseNetwork(app: Application) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).networkCallbacks.toList()
    .forEach { it.onLost(ShadowNetwork.newInstance(1)) }

/**
 * Android's part for WebService, which Robolectric leaves undone: once the app has started and bound it,
 * creates and starts it and hands its binder to the app's ServiceConnection; once the app has stopped it,
 * destroys it. Returns the running service, or null.
 */
fun playWebService(app: Application, running: ServiceController<WebService>? = null): ServiceController<WebService>? {
    val android = shadowOf(app)
    shadowOf(Looper.getMainLooper()).idle()
    if (running != null && android.nextStoppedService != null) {
        running.destroy()
        return null
    }
    val intent = android.nextStartedService ?: return running
    android.clearStartedServices() // the shadow records the bind as a start too
    val service = (running ?: Robolectric.buildService(WebService::class.java, intent).create()).startCommand(0, 1)
    android.boundServiceConnections.last().onServiceConnected(ComponentName(app, WebService::class.java), service.get().onBind(intent))
    return service
}

/**
 * Runs the main looper, its clock keeping pace with real time, until done() holds or the time is
 * up; tells whether it holds.
 */
fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}

/** Settled once, as React Native's promise: a later resolve or reject is ignored. */
class JsPromise(private val print: Boolean) : Promise {
    @Volatile var settled = false
    @Volatile var value: Any? = null
    @Volatile var code: String? = null

    private fun settle(text: String) {
        settled = true
        if (print) println(text)
    }

    fun await(timeoutMs: Long = 10_000) = apply { idleUntil(timeoutMs) { settled } }

    override fun resolve(value: Any?) {
        if (settled) return
        this.value = value
        settle("resolve $value")
    }

    override fun reject(code: String?, message: String?) {
        if (settled) return
        this.code = code
        this.value = message
        settle("reject $code $message")
    }

    override fun reject(code: String?, throwable: Throwable?) = reject(code, throwable?.message)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
    override fun reject(throwable: Throwable?) = reject(null, throwable?.message)
    override fun reject(throwable: Throwable?, userInfo: WritableMap) = reject(null, throwable?.message)
    override fun reject(code: String?, userInfo: WritableMap) = reject(code, userInfo.toString())
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, throwable?.message)
    override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, message)
    @Deprecated("as Promise") override fun reject(message: String?) = reject(null, message)
}

/**
 * A React context on the running app: it creates the native modules of the packages that
 * MainApplication's ReactNativeHost lists, calls their methods by name as JavaScript does, and
 * records (and, with print, prints) every device event they emit.
 */
class JsContext(app: Application, private val print: Boolean = false) : ReactApplicationContext(app) {
    val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>>>()

    private val emitter = object : DeviceEventManagerModule.RCTDeviceEventEmitter {
        override fun emit(eventName: String, data: Any?) {
            val map = (data as? ReadableMap)?.toHashMap() ?: emptyMap<String, Any?>()
            events.add(eventName to map)
            if (print) println("event $eventName ${Gson().toJson(map)}")
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = emitter as T

    /** The app's own modules, by the names JavaScript knows them by. */
    val modules: Map<String, NativeModule> by lazy {
        val host = (app as ReactApplication).reactNativeHost
        val getPackages = ReactNativeHost::class.java.getDeclaredMethod("getPackages").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (getPackages.invoke(host) as List<ReactPackage>).filterIsInstance<ReactIotPackage>()
            .flatMap { it.createNativeModules(this) }.associateBy { it.name }
    }

    /** Calls module.method(args...) as JavaScript does, with a promise last where it takes one. */
    fun call(module: String, method: String, vararg args: Any?): JsPromise {
        val target = modules.getValue(module)
        val m = target.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        val promise = JsPromise(print)
        val all = if (m.parameterTypes.lastOrNull() == Promise::class.java) arrayOf(*args, promise) else arrayOf(*args)
        m.invoke(target, *all)
        return promise
    }

    fun events(name: String) = events.filter { it.first == name }.map { it.second }
}
