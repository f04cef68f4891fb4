// Stand-in for FastBle (com.clj.fastble), written from its callers in this repo (JXEyeControlBleManager, DeviceConfig).
package com.clj.fastble.callback

import com.clj.fastble.data.BleDevice

abstract class BleScanCallback {
    abstract fun onScanStarted(success: Boolean)
    abstract fun onScanning(bleDevice: BleDevice)
    abstract fun onScanFinished(scanResultList: MutableList<BleDevice>)
}
