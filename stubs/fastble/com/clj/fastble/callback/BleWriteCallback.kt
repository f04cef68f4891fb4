// Stand-in for FastBle (com.clj.fastble), written from its callers in this repo (JXEyeControlBleManager, DeviceConfig).
package com.clj.fastble.callback

import com.clj.fastble.exception.BleException

abstract class BleWriteCallback {
    abstract fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray)
    abstract fun onWriteFailure(exception: BleException)
}
