// Stand-in for FastBle (com.clj.fastble), written from its callers in this repo (JXEyeControlBleManager, DeviceConfig).
package com.clj.fastble.callback

import com.clj.fastble.exception.BleException

abstract class BleNotifyCallback {
    abstract fun onNotifySuccess()
    abstract fun onNotifyFailure(exception: BleException)
    abstract fun onCharacteristicChanged(data: ByteArray)
}
