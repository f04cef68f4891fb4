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
    private String bingServiceUUID;
    /**
     * 写UUid
     */
    private String bingCharacterUUidWrite;
    /**
     * 通知UUId
     */
    private String bingCharacterUUidNotify;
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
     * Stored as given, unlike mac and the UUIDs, so its case is not normalised.
     */
    public void setFormatMac(String formatMac) {
        this.formatMac = formatMac;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Upper-cased on store, so comparisons against getMac need upper case; a null argument throws
     * NullPointerException here.
     */
    public void setMac(String mac) {
        this.mac = mac.toUpperCase();
    }

    public String getBingServiceUUID() {
        return bingServiceUUID;
    }

    /**
     * UUID setters upper-case their input the same way and also throw on null.
     */
    public void setBingServiceUUID(String bingServiceUUID) {
        this.bingServiceUUID = bingServiceUUID.toUpperCase();
    }

    public String getBingCharacterUUidWrite() {
        return bingCharacterUUidWrite;
    }

    public void setBingCharacterUUidWrite(String bingCharacterUUidWrite) {
        this.bingCharacterUUidWrite = bingCharacterUUidWrite.toUpperCase();
    }

    public String getBingCharacterUUidNotify() {
        return bingCharacterUUidNotify;
    }

    public void setBingCharacterUUidNotify(String bingCharacterUUidNotify) {
        this.bingCharacterUUidNotify = bingCharacterUUidNotify.toUpperCase();
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    /**
     * Returns the live buffer, so appends by a caller change this config's pending data.
     */
    public StringBuffer getStringBuffer() {
        return stringBuffer;
    }

    /**
     * Replaces the default empty buffer; passing null leaves getStringBuffer returning null.
     */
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
