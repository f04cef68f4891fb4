/*
 * Plays a script against the started app and prints what happens. Keyword lines change the app's
 * surroundings: devices, Bluetooth, GPS, network, activity lifecycle, push delivery and waits. Any
 * other line is read as Module.method(args) with JSON arguments and called through JsContext.
 * After each line the looper runs 300 ms and each device's newly received commands are printed.
 */
package com.telbevan.eyecontrol

import android.app.Activity
import android.location.LocationManager
import android.net.NetworkCapabilities
import androidx.startup.InitializationProvider
import com.facebook.react.bridge.JavaOnlyMap
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.telbevan.library.utils.ConvertJSON
import com.telbevan.library_webservice.service.WebService
import com.telbevan.react_native_jxiot_v3.PushModule
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.io.File

/**
 * README's start command: starts the app as Android would, plays React Native's JavaScript side
 * and what Android and the peers do, one line of a calls file (-Dcalls=FILE) after another.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class EyeControlExample {
    /**
     * Captures module, method and the raw argument text, which is parsed later as a JSON array.
     */
    private val call = Regex("""(\w+)\.(\w+)\((.*)\)""")

    @Test
    fun run() {
        val app = startApp()
        // Android creates the app's content providers; androidx.startup's one starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        println("host pid ${ProcessHandle.current().pid()}")
        val js = JsContext(app, print = true)
        // Reading modules forces their lazy creation now, before the activity starts, rather than
        // at the first scripted call.
        js.modules
        // what MainActivity.onCreate does after super.onCreate
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        PushModule.initPushSDK(activity.get())
        idleUntil(500) { false }

        var webService: ServiceController<WebService>? = null
        val shown = HashMap<EyeChartDevice, Int>()
        // -Dcalls names the script, which defaults to examples/calls.txt one directory up; blank
        // lines and lines starting with # are skipped.
        val calls = File(System.getProperty("calls") ?: "../examples/calls.txt")
        for (line in calls.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $line")
            val words = line.split(" ")
            when (words[0]) {
                "device" -> EyeChartDevice.place(words[1], words[2], words[3].toInt(), words[4], words[5])
                "device-off" -> EyeChartDevice.placed.getValue(words[1].uppercase().chunked(2).joinToString(":")).off()
                "bluetooth" -> EyeChartDevice.bluetooth(words[1] == "on")
                "gps" -> shadowOf(app.getSystemService(LocationManager::class.java))
                    .setProviderEnabled(LocationManager.GPS_PROVIDER, words[1] == "on")
                "network" -> {
                    // network up reports a validated Wi-Fi network, and any other word reports it
                    // lost. playWebService then starts, keeps or destroys the service to match
                    // what the app did.
                    if (words[1] == "up") reportNetwork(app, NetworkCapabilities.NET_CAPABILITY_VALIDATED) else loseNetwork(app)
                    webService = playWebService(app, webService)
                    println("web service " + if (webService != null) "running" else "not running")
                }
                "background" -> activity.pause().stop()
                "foreground" -> activity.restart().resume()
                "push" -> PushAgent.getInstance(app).deliver(ConvertJSON.instance.fromJson(line.substringAfter(" "), UMessage::class.java))
                "wait" -> idleUntil(words[1].toLong()) { false }
                else -> {
                    // The !! ends the run with an exception for a line that is neither a keyword
                    // nor Module.method(...).
                    val (module, method, args) = call.matchEntire(line)!!.destructured
                    // Brackets turn the argument text into one JSON array, e.g. "AB", {"n":1}
                    // becomes ["AB",{"n":1}], and toJs converts each element as React Native would
                    // pass it.
                    val promise = js.call(module, method, *JsonParser.parseString("[$args]").asJsonArray.map(::toJs).toTypedArray())
                    promise.await(5_000)
                }
            }
            idleUntil(300) { false }
            for (device in EyeChartDevice.placed.values) {
                // shown holds how many commands of each device were already printed, so only later
                // ones are printed.
                device.received.drop(shown[device] ?: 0).forEach { println("device ${device.mac} received $it") }
                shown[device] = device.received.size
            }
        }
    }

    /** A JSON value as React Native hands it to a native method. */
    private fun toJs(value: JsonElement): Any? = when {
        value.isJsonNull -> null
        // Objects become JavaOnlyMap, with each member converted recursively and put with the
        // setter that matches its converted type.
        value.isJsonObject -> JavaOnlyMap().apply {
            for ((key, v) in value.asJsonObject.entrySet()) {
                when (val js = toJs(v)) {
                    null -> putNull(key)
                    is String -> putString(key, js)
                    is Boolean -> putBoolean(key, js)
                    else -> putDouble(key, js as Double)
                }
            }
        }
        value.asJsonPrimitive.isBoolean -> value.asBoolean
        // Every JSON number becomes a Double, so the map branch above puts numbers with putDouble.
        value.asJsonPrimitive.isNumber -> value.asDouble
        else -> value.asString
    }
}
