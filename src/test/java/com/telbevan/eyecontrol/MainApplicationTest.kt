/*
 * Starts the app under Robolectric and checks that its JavaScript host exposes exactly four native
 * modules, matched by name.
 */
package com.telbevan.eyecontrol

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MainApplicationTest {
    @Test
    fun hostHandsOutTheFourModules() {
        val js = JsContext(startApp())
        // Set equality fails on any missing or extra module name, whatever the order.
        assertEquals(setOf("RNIotAppManager", "RNIotDevicesManager", "RNIotHttpServerManager", "RNIotPushManager"), js.modules.keys)
    }
}
