/*
 * Keeps a per-instance transaction counter that execute advances under a ReentrantLock, while tID
 * reads the current value without taking the lock.
 */
package com.telbevan.library.utils

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * TransactionID工具类：用于封装生成TransactionID
 */
class TransactionIDUtils {

    /**
     * 当前的TransactionID
     */
    private var TID = 0

    /**
     * 获取当前的TransactionID
     *
     * @return 当前的TransactionID
     */
    val tID: Int
        get() = TID

    // 用于预防多线程时候错误
    private val mLock: Lock = ReentrantLock()// 实例化一个锁的变量

    /**
     * 使TransactionID自增，超过32768后归零
     */
    fun execute() {
        try {
            mLock.lock()
            // The counter wraps only after it exceeds 32768: from 32768 it still increments to
            // 32769, and the next call resets it to 0, so values run from 0 to 32769.
            if (TID > 32768) {
                TID = 0
            } else {
                TID++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The unlock sits in finally, so the lock is released even when an exception is
            // caught.
            mLock.unlock()
        }
    }
}
