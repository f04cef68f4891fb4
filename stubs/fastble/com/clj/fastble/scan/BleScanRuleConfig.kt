// Stand-in for FastBle (com.clj.fastble), written from its callers in this repo (JXEyeControlBleManager, DeviceConfig).
package com.clj.fastble.scan

class BleScanRuleConfig private constructor(val deviceMac: String?, val scanTimeOut: Long) {
    class Builder {
        private var deviceMac: String? = null
        private var scanTimeOut = 10000L
        fun setDeviceMac(mac: String?) = apply { deviceMac = mac }
        fun setScanTimeOut(timeOut: Long) = apply { scanTimeOut = timeOut }
        fun build() = BleScanRuleConfig(deviceMac, scanTimeOut)
    }
}
