/*
 * Sets up Umeng push messaging and passes its events to an IUMengCallBack. preInit hands the app
 * key and secret to PushAgent.setup and UMConfigure.preInit. initUmengSDK configures the SDK and
 * then schedules init on a background thread or the main thread, depending on the process check.
 * init starts the push agent, installs a handler that turns each custom message or notification
 * into JSON for the callback, and registers the device, reporting either the token or the failure
 * code. logEnabled switches Umeng logging on or off.
 */
package com.telbevan.library_umeng.invokenative;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.telbevan.library.utils.ConvertJSON;
import com.telbevan.library.utils.LogKt;
import com.telbevan.library_umeng.interfaces.IUMengCallBack;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * @Description: 消息推送辅助
 */
public class PushHelper {
    /**
     * TAG
     */
    private static final String TAG = PushHelper.class.getSimpleName();

    /**
     * 应用key
     */
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    /**
     * 渠道
     */
    private static final String CHANNEL = "Umeng";
    /**
     * 消息加密值
     */
    private static final String MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    /**
     * 友盟SDK初始化相关
     */
    public static void initUmengSDK(Context context, IUMengCallBack callBack) {

        // Configuration happens synchronously here, before init is scheduled below.
        RNUMConfigure.init(context, APP_KEY, CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, MESSAGE_SECRET);

        boolean isMainProcess = UMUtils.isMainProgress(context);
        Log.e(TAG, "是否是主线程" + isMainProcess);
        LogKt.logd(TAG, "是否是主线程" + isMainProcess);
        // When isMainProgress returns true, init runs on an io scheduler thread. Otherwise the
        // emission is observed on the Android main thread, so init runs there. In both cases
        // initUmengSDK returns before init has run.
        if (isMainProcess) {
            //子线程初始化
            Observable.just(1).observeOn(Schedulers.io())
                    .subscribe(integer -> init(context, callBack));
        } else {
            //主线程初始化
            Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> init(context, callBack));
        }
    }

    /**
     * 初始化推送代理，设置消息处理并注册推送服务
     */
    public static void init(Context context, IUMengCallBack callBack) {
        //获取消息推送代理示例
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.onAppStart();

        //自定义消息处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             * */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                Log.e(TAG, "获取到了消息" + ConvertJSON.getInstance().toJson(msg));
                LogKt.logd(TAG, "获取到了消息" + ConvertJSON.getInstance().toJson(msg));
                // Each log line serializes msg again, and the callback receives the JSON string
                // rather than the UMessage object.
                callBack.dealWithCustomMessage(ConvertJSON.getInstance().toJson(msg));
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Log.e(TAG, "获取到了消息Notification:" + ConvertJSON.getInstance().toJson(msg));
                LogKt.logd(TAG, "获取到了消息Notification:" + ConvertJSON.getInstance().toJson(msg));
                // Reports the message to the same dealWithCustomMessage callback, then keeps the
                // default notification by returning the superclass result.
                callBack.dealWithCustomMessage(ConvertJSON.getInstance().toJson(msg));
                return super.getNotification(context, msg);
            }
        };
        pushAgent.setMessageHandler(messageHandler);


        //注册推送服务，每次调用register方法都会回调该接口
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.e(TAG, "注册成功 deviceToken:" + deviceToken);
                LogKt.logd(TAG, "注册成功 deviceToken:" + deviceToken);
                //注册成功会返回device token
                callBack.registerSuccess(deviceToken);
            }

            @Override
            public void onFailure(String code, String desc) {
                Log.e(TAG, "注册失败 code:" + code + ", desc:" + desc);
                LogKt.logd(TAG, "注册失败 code:" + code + ", desc:" + desc);
                // A registration failure passes the code and description straight to onError, and
                // no retry is made here.
                callBack.onError(code, desc);
            }
        });

    }

    /**
     * 预注册
     */
    public static void preInit(Context context) {
        PushAgent.setup(context, APP_KEY, MESSAGE_SECRET);
        UMConfigure.preInit(context, APP_KEY, CHANNEL);
    }

    public static void logEnabled(boolean enable) {
        UMConfigure.setLogEnabled(enable);
    }
}
