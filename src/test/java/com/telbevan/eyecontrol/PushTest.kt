/*
 * Follows push from setup to JavaScript: once the push SDK is set up from an activity, the device
 * token must arrive as exactly one PushRegisterEvent. A custom message delivered through PushAgent
 * must then arrive as one PushMessageEvent that carries its payload.
 */
package com.telbevan.eyecontrol

import android.app.Activity
import com.telbevan.react_native_jxiot_v3.PushModule
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PushTest {
    @Test
    fun tokenAndCustomMessagesReachJavaScript() {
        val app = startApp()
        val js = JsContext(app)
        js.modules
        PushModule.initPushSDK(Robolectric.buildActivity(Activity::class.java).setup().get())
        // registered once, from a background thread
        assertTrue(idleUntil { js.events("PushRegisterEvent").isNotEmpty() })
        // A second registration event within this further wait would mean the token was reported
        // twice.
        assertFalse(idleUntil(1000) { js.events("PushRegisterEvent").size > 1 })
        // The token is a UUID's 36 characters with its 4 dashes removed, so 32.
        assertEquals(32, (js.events("PushRegisterEvent")[0]["deviceToken"] as String).length)

        PushAgent.getInstance(app).deliver(UMessage().apply { displayType = "custom"; custom = "{\"eyesight\":\"5.0\"}" })
        val message = js.events("PushMessageEvent").single()["message"] as String
        // The custom payload is itself a JSON string, so within the event's JSON its quotes appear
        // escaped. The message is passed first so that a failure prints it.
        assertTrue(message, message.contains("\"custom\":\"{\\\"eyesight\\\":\\\"5.0\\\"}\""))
    }
}
