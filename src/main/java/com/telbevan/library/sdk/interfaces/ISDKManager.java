package com.telbevan.library.sdk.interfaces;

import com.telbevan.library.sdk.bean.other.BleData;

/**
 * @Description: 管理   1、发送 2、anser
 */
public interface ISDKManager {

    /**
     * 发送蓝牙信息
     *
     * @param mac       Mac蓝牙
     * @param data      BleData 发送的蓝牙数据
     * @param callBack  回调通知
     */
    void sendBLEMessage(String mac, BleData data, ISDKCallBack callBack);

    /**
     * 断开所有蓝牙连接
     */
    void disConnectAllBleDevice();

    /**
     * 断开某个蓝牙连接
     *
     * @param macCode 需要断开的元素
     */
    void disConnectBleDevice(String macCode);

    /**
     * 是否设备已连接
     *
     * @param macCode 蓝牙信息
     * @return 返回结果
     */
    boolean isDeviceConnect(String macCode);

    /**
     * 扫描作业并连接作业
     *
     * @param mac      作业蓝牙信息 mac
     * @param callBack 回调信息
     */
    void scanAndConnectBleDevice(String mac, ISDKCallBack callBack);

}
