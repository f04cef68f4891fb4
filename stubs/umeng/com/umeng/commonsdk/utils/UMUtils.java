package com.umeng.commonsdk.utils;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the Umeng SDK's utilities.
 */
public class UMUtils {
    /**
     * Whether this process is the app's main process, whose name is the package name.
     */
    public static boolean isMainProgress(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
