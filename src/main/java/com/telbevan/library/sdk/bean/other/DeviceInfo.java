/*
 * Plain holder for details read from a device: its identifier, a working distance, an owner string
 * and an HTTP address. Each field starts null and changes only through its setter, which does no
 * checks or conversion.
 */
package com.telbevan.library.sdk.bean.other;

public class DeviceInfo {
    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * 工作距离
     */
    private Float distance;
    /**
     * 所属
     */
    private String comsuer;
    /**
     * 获取到的http请求
     */
    private String httpIp;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Float getDistance() {
        return distance;
    }

    public void setDistance(Float distance) {
        this.distance = distance;
    }

    public String getComsuer() {
        return comsuer;
    }

    public void setComsuer(String comsuer) {
        this.comsuer = comsuer;
    }

    public String getHttpIp() {
        return httpIp;
    }

    public void setHttpIp(String httpIp) {
        this.httpIp = httpIp;
    }
}
