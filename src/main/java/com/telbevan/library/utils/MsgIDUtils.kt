/*
 * Keeps a counter that each execute call moves forward under a lock. It wraps from 8 back to 0, so
 * the values run 0, 1, …, 8, 0.
 */
package com.telbevan.library.utils

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class MsgIDUtils {
    var TID = 0 //0-8循环使用
        private set
    private val mLock: Lock = ReentrantLock()

    fun execute() {
        try {
            mLock.lock()
            if (TID > 7) {
                TID = 0
            } else {
                TID++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mLock.unlock()
        }
    }
}
