/*
 * Gathers the SDK's shared enums: the kinds of operation a packet can carry, and the error codes
 * with their messages.
 */
package com.telbevan.library.sdk.utils;

public class Constant {
    /**
     * 操作枚举类
     */
    public enum OperateType {
        //获取设备信息
        DEVICE_INFO,
        //获取HTTPURL
        HTTP_URL,
        //发送操作指令
        OPTO_TYPE,
    }

    /**
     * Each error pairs a key, spelled the same as the constant's own name, with a user-facing
     * message in Chinese. getKey returns the key and getValue returns the message.
     */
    public enum ErrorMsg {
        BLE_NOT_OPEN_ERROR("BLE_NOT_OPEN_ERROR", "请打开手机蓝牙"),
        BLE_CONNECT_ERROR("BLE_CONNECT_ERROR", "蓝牙连接失败"),
        BLE_SCAN_ERROR("BLE_SCAN_ERROR", "蓝牙扫描失败"),
        BLE_OPEN_NOTIFY_ERROR("BLE_OPEN_NOTIFY_ERROR", "蓝牙打开通知失败"),
        BLE_DISCONNECTED("BLE_DISCONNECTED", "蓝牙连接已断开"),
        DEVICE_CONNECTED("DEVICE_CONNECTED", "设备已连接"),
        DEVICE_DATA_ERROR("DEVICE_DATA_ERROR", "数据解析失败"),
        DEVICE_SCAN_ERROR("DEVICE_SCAN_ERROR", "请确认设备是否在线"),
        DEVICE_ORDER_ERROR("DEVICE_ORDER_ERROR", "设备控制下发失败"),
        DEVICE_ORDER_PARAM_ERROR("DEVICE_ORDER_PARAM_ERROR", "设备指令参数错误"),
        DEVICE_INFO_ERROR("DEVICE_INFO_ERROR", "设备信息获取失败"),
        DEVICE_HTTP_URL_ERROR("DEVICE_HTTP_URL_ERROR", "设备HTTPURL获取失败");


        private String key;
        private String value;

        /**
         * Enum constructors are implicitly private, so these pairs are fixed when the constants
         * are declared.
         */
        ErrorMsg(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getKey() {
            return key;
        }
    }
}
