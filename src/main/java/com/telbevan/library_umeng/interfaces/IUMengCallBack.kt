/*
 * Callback contract for registration results, custom message payloads and errors, and every
 * argument may be null.
 */
package com.telbevan.library_umeng.interfaces

interface IUMengCallBack {

    /**
     * 注册成功回调
     * @param deviceToken
     */
    fun registerSuccess(deviceToken: String?)

    /**
     * 自定义消息的回调方法
     */
    fun dealWithCustomMessage(data: String?)

    /**
     * 错误信息
     */
    fun onError(code: String?, msg: String?)
}
