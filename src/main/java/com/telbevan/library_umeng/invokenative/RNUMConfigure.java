/*
 * Static pass-through where init forwards context, app key, channel, device type and push secret
 * unchanged to UMConfigure.init.
 */
package com.telbevan.library_umeng.invokenative;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * 友盟SDK配置
 */
public class RNUMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.init(context, appKey, channel, deviceType, pushSecret);
    }
}
