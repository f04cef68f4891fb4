package com.telbevan.library.sdk.interfaces;

import com.telbevan.library.sdk.utils.Constant;

/**
 * @Description: SDK内所有回调信息
 */
public interface ISDKCallBack {
    /**
     * 设备成功调用 handle
     *
     * @param mac 设备mac
     */
    void onConnectSuccess(String mac);

    /**
     * 发现了设备 handle
     *
     * @param mac 发现了设备mac
     */
    void onDeviceFounded(String mac);

    /**
     * 设备调用失败 handle
     *
     * @param code 错误code
     * @param msg  错误信息
     * @param mac  设备mac
     */
    void onError(String code, String msg, String mac);

    /**
     * 打开通知成功 handle
     *
     * @param mac 打开通知成功
     */
    void onOpenNotifySuccess(String mac);

    /**
     * 设备断开连接 handle
     *
     * @param mac           断开连接Mac
     * @param isSystemError 是否是系统原因
     */
    void onDisConnected(String mac, boolean isSystemError);

    /**
     * 设备发送数据成功 hanlde
     *
     * @param mac  设备MAC地址
     * @param type 发送的操作类型
     */
    void onSendSuccess(String mac, Constant.OperateType type);

    /**
     * 设备发送数据 handle
     *
     * @param mac    Mac
     * @param result 设备返回的数据内容
     */
    void onNotifyDeviceInfo(String mac, String result);

}
