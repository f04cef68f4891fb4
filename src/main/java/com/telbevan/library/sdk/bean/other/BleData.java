/*
 * Holds the contents of one Bluetooth packet: a direction number, an eyesight change value (for
 * example +0.50) and the operation type it carries. Each field is boxed, so it stays null until
 * its setter is called.
 */
package com.telbevan.library.sdk.bean.other;

import com.telbevan.library.sdk.utils.Constant;

/**
 * @Description: 蓝牙发送的包
 */
public class BleData {

    /**
     * 表示方向的数字
     */
    private Integer direction;
    /**
     * 表示视力改变的数字 例如 +0.50
     */
    private Float eyesight;

    /**
     * 发送的包类型
     */
    private Constant.OperateType type;

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Float getEyesight() {
        return eyesight;
    }

    public void setEyesight(Float eyesight) {
        this.eyesight = eyesight;
    }

    public Constant.OperateType getType() {
        return type;
    }

    public void setType(Constant.OperateType type) {
        this.type = type;
    }

    /**
     * A null field prints as the text null, because string concatenation turns a null Integer,
     * Float or enum into that word.
     */
    @Override
    public String toString() {
        return "BleData{" +
                "direction=" + direction +
                ", eyesight=" + eyesight +
                ", type=" + type +
                '}';
    }
}
