// Stand-in for FastBle (com.clj.fastble), written from its callers in this repo (JXEyeControlBleManager, DeviceConfig).
package com.clj.fastble.data

enum class BleScanState { STATE_IDLE, STATE_SCANNING }
