/*
 * Groups what is kept for one Bluetooth device: its address, the bound service UUID, the write and
 * notify characteristic UUIDs, the scanned BleDevice, a buffer for commands sent in split packets,
 * and the device info. The setters for the address and the three UUIDs store upper-case forms, so
 * later comparisons need not care about case.
 */
package com.telbevan.library.sdk.bean.other;

import com.clj.fastble.data.BleDevice;

/**
 * @Description: 设备映射配置
 */
public class DeviceConfig {
    /**
     * 设备mac
     */
    private String mac;
    /**
     * 格式化后添加的mac
     */
    private String formatMac;
    /**
     * 绑定的uuid
     */
    private String bindServiceUUID;
    /**
     * 写UUid
     */
    private String bindCharacterUUidWrite;
    /**
     * 通知UUId
     */
    private String bindCharacterUUidNotify;
    /**
     * 扫描到的蓝牙
     */
    private BleDevice bleDevice;
    /**
     * 分包后发送的指令
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * 设备信息
     */
    private DeviceInfo deviceInfo;

    public String getFormatMac() {
        return formatMac;
    }

    /**
     * Unlike setMac, this stores the value exactly as given, with no change of case.
     */
    public void setFormatMac(String formatMac) {
        this.formatMac = formatMac;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Calls toUpperCase on the argument, so a null mac throws NullPointerException; for example
     * aa:bb:cc is stored as AA:BB:CC.
     */
    public void setMac(String mac) {
        this.mac = mac.toUpperCase();
    }

    public String getBindServiceUUID() {
        return bindServiceUUID;
    }

    /**
     * Like the other UUID setters, this upper-cases the value and throws on null.
     */
    public void setBindServiceUUID(String bindServiceUUID) {
        this.bindServiceUUID = bindServiceUUID.toUpperCase();
    }

    public String getBindCharacterUUidWrite() {
        return bindCharacterUUidWrite;
    }

    public void setBindCharacterUUidWrite(String bindCharacterUUidWrite) {
        this.bindCharacterUUidWrite = bindCharacterUUidWrite.toUpperCase();
    }

    public String getBindCharacterUUidNotify() {
        return bindCharacterUUidNotify;
    }

    public void setBindCharacterUUidNotify(String bindCharacterUUidNotify) {
        this.bindCharacterUUidNotify = bindCharacterUUidNotify.toUpperCase();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * Returns the buffer field itself, so callers that append packet fragments change this
     * object's state.
     */
    public StringBuffer getStringBuffer() {
        return stringBuffer;
    }

    public void setStringBuffer(StringBuffer stringBuffer) {
        this.stringBuffer = stringBuffer;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
