package com.umeng.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's agent and its cloud: register hands out a device token made
 * from the app key and the device, and deliver plays the cloud pushing a message to this device.
 */
public class PushAgent {
    static final String CHANNEL = "umeng";

    private static PushAgent instance;

    private final Context context;
    private String messageSecret;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public static void setup(Context context, String appKey, String messageSecret) {
        getInstance(context).messageSecret = messageSecret;
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void register(UPushRegisterCallback callback) {
        if (!UMConfigure.isInitialised() || messageSecret == null) {
            callback.onFailure("-1", "push SDK not initialised");
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = UMConfigure.getAppKey() + ":" + messageSecret + ":" + device + ":" + context.getPackageName();
        callback.onSuccess(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
    }

    /**
     * The push cloud delivers a message: a custom one to the handler's dealWithCustomMessage, a
     * notification to getNotification, whose notification is then shown.
     */
    public void deliver(UMessage msg) {
        if ("custom".equals(msg.displayType)) {
            messageHandler.dealWithCustomMessage(context, msg);
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(msg.hashCode(), messageHandler.getNotification(context, msg));
    }
}
