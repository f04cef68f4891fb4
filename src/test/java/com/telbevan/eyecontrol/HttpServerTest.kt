/*
 * Tests RNIotHttpServerManager's network side: a UDP service that reports peers' datagrams as
 * UDPReportedEvent and sends connect messages back, and a web service that follows network state
 * and forwards uploads as VisionPanelRequestEvent. Peers are real JVM sockets, and the web service
 * is started and stopped through playWebService. The last test checks that a backgrounded app
 * stops watching the network until it is in the foreground again.
 */
package com.telbevan.eyecontrol

import android.app.Activity
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.os.Looper
import androidx.startup.InitializationProvider
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class HttpServerTest {
    private val app = startApp()
    private val js = JsContext(app)

    private fun udp(from: DatagramSocket, text: String) =
        from.send(DatagramPacket(text.toByteArray(), text.length, InetSocketAddress("198.18.0.1", 7778)))

    /**
     * Waits until at least count reports are recorded; counts are cumulative across the test, so
     * each call asks for one more.
     */
    private fun reported(count: Int, timeoutMs: Long = 10_000) = idleUntil(timeoutMs) { js.events("UDPReportedEvent").size >= count }

    private fun http(method: String, path: String, body: String? = null): String {
        val c = URL("http://198.18.0.1:8080$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    @Test
    fun udpServiceReportsPeersAndConnects() {
        assertEquals("true", js.call("RNIotHttpServerManager", "startUDPService").await().value)
        // The peer binds fixed port 8889 so the reply's port can be checked, and soTimeout makes
        // receive fail after 5 s instead of hanging.
        val peer = DatagramSocket(null).apply { reuseAddress = true; soTimeout = 5000; bind(InetSocketAddress("198.18.0.2", 8889)) }
        udp(peer, """{"code":"10","value":"ok"}""")
        assertTrue(reported(1))
        // Builds a JSON object holding every optometry field, each valued with the length of its
        // own name, e.g. "pd":"2". Such a record is reported as optometryData, not connectData.
        val record = ("Qrcode brand ep_model Id right_s_avg right_c_avg right_a_avg left_s_avg left_c_avg left_a_avg " +
            "right_r1_mm right_r1_d right_r1_ax right_r2_mm right_r2_d right_r2_ax right_avg_mm right_avg_d right_kc " +
            "left_r1_mm left_r1_d left_r1_ax left_r2_mm left_r2_d left_r2_ax left_avg_mm left_avg_d left_kc pd " +
            "detection_day detection_time software_version").split(" ").joinToString(",", "{", "}") { "\"$it\":\"${it.length}\"" }
        udp(peer, record)
        assertTrue(reported(2))
        // A datagram from another port of the peer's host and then a non-JSON one are sent;
        // neither is reported, as the third report being "after" shows.
        DatagramSocket(InetSocketAddress("198.18.0.2", 0)).use { udp(it, """{"code":"10","value":"stray"}""") }
        udp(peer, "not json")
        udp(peer, """{"code":"10","value":"after"}""")
        assertTrue(reported(3))
        assertEquals(listOf(
            """{"ip":"198.18.0.2","connectData":{"code":"10","value":"ok"}}""",
            """{"ip":"198.18.0.2","optometryData":$record}""",
            """{"ip":"198.18.0.2","connectData":{"code":"10","value":"after"}}"""),
            js.events("UDPReportedEvent").map { it["detectionResult"] })

        js.call("RNIotHttpServerManager", "sendUDPConnectMsg", "198.18.0.2").await()
        val got = DatagramPacket(ByteArray(64), 64).also { peer.receive(it) }
        assertEquals("""{"code":10}""" to 8889, String(got.data, 0, got.length) to got.port)
        // two sends at once and one that can't go out: each on its own socket, its failure handled
        val io = TestScheduler()
        val unhandled = mutableListOf<Throwable>()
        // Routing io work to a TestScheduler makes the three sends run together on triggerActions,
        // and the error handler collects errors that no subscriber handled.
        RxJavaPlugins.setIoSchedulerHandler { io }
        RxJavaPlugins.setErrorHandler { unhandled.add(it) }
        try {
            for (ip in listOf("198.18.0.2", "198.18.0.2", "198.51.100.1")) js.call("RNIotHttpServerManager", "sendUDPConnectMsg", ip)
            io.triggerActions()
        } finally {
            RxJavaPlugins.reset()
        }
        // Both sends to the peer must arrive; receive throws after the 5 s timeout if one is
        // missing.
        repeat(2) { peer.receive(DatagramPacket(ByteArray(64), 64)) }
        assertEquals(emptyList<Throwable>(), unhandled)

        js.call("RNIotHttpServerManager", "stopUDPService").await()
        udp(peer, """{"code":"10","value":"late"}""")
        // Only 1.5 s is waited, since a fourth report must not come at all.
        assertFalse(reported(4, 1500))
        peer.close()
    }

    @Test
    fun webServiceFollowsTheNetwork() {
        assertEquals("http://198.18.0.1:8080/visualchart/upload", js.call("RNIotHttpServerManager", "getHttpServletUrl").await().value)
        reportNetwork(app, NET_CAPABILITY_INTERNET) // not validated: nothing starts
        assertNull(playWebService(app))
        reportNetwork(app, NET_CAPABILITY_VALIDATED)
        val service = playWebService(app)!!

        val body = """{"qrCode":"Q1","records":[{"glassEyesight":"5.0","ucva":"4.8","side":1}]}"""
        // The upload is answered with success, and its body reaches JavaScript unchanged.
        assertEquals("""{"errCode":"200","status":true,"codeMessage":""}""", http("POST", "/visualchart/upload", body))
        assertEquals(listOf(mapOf("visionPanelResult" to body)), js.events("VisionPanelRequestEvent"))
        assertEquals("""{"status":1}""", http("POST", "/test/push", "{}"))
        // HttpURLConnection throws on an error status when reading, so this 404 is a JSON body
        // sent with a success status.
        assertEquals("""{"code":404,"data":"","msg":"Request not support!"}""", http("GET", "/visualchart/upload"))

        loseNetwork(app)
        // Losing the network makes the app stop the service, so playWebService destroys it and the
        // port then refuses connections.
        assertNull(playWebService(app, service))
        assertThrows(IOException::class.java) { Socket("198.18.0.1", 8080).close() }
    }

    @Test
    fun backgroundReleasesNetworkMonitoringUntilForeground() {
        // Android creates the app's content providers; androidx.startup's one starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        js.modules
        shadowOf(Looper.getMainLooper()).idle()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // ProcessLifecycleOwner reports pause and stop 700 ms after the last activity stops, so
        // the clock is moved that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        reportNetwork(app, NET_CAPABILITY_VALIDATED)
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        assertNull(shadowOf(app).peekNextStartedService())

        activity.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // Back in the foreground the app watches the network again, so the same report now starts
        // the service.
        reportNetwork(app, NET_CAPABILITY_VALIDATED)
        assertNotNull(playWebService(app))
    }
}
