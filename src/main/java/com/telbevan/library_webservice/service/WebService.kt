/*
 * Runs an HTTP server bound to the device's current IP address inside an Android service, and
 * passes on what clients send to a registered listener. onCreate builds HttpServer with this
 * service as its IHttpReported sink and starts it, and onDestroy stops it. The server calls
 * clientReported, which forwards the data to the callback that a bound component installs through
 * HttpBinder.getService().setCallback(). On API 26 and later, onStartCommand moves the service to
 * the foreground with a notification.
 */
package com.telbevan.library_webservice.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.telbevan.library.utils.NetUtils
import com.telbevan.library.utils.logd
import com.telbevan.library_webservice.R
import com.telbevan.library_webservice.constant.HTTP_PORT
import com.telbevan.library_webservice.httpservice.HttpServer
import com.telbevan.library_webservice.interfaces.IHttpReported
import com.telbevan.library_webservice.interfaces.IHttpServiceReported

class WebService : Service(), IHttpReported {

    private val TAG = WebService::class.java.simpleName
    private lateinit var mHttpServer: HttpServer
    private var callback: IHttpServiceReported? = null

    override fun onCreate() {
        super.onCreate()
        try {
            val ipAddress = NetUtils.getIPAddress(this@WebService)
            Log.e(TAG, "获取到的IP地址$ipAddress")
            logd(TAG, "获取到的IP地址$ipAddress")

            // Without an IP address no server is created, so mHttpServer stays uninitialized and
            // onDestroy has to check for that.
            if (ipAddress != null) {
                if (!this::mHttpServer.isInitialized) {
                    Log.e(TAG, "初始化mHttpServer")
                    logd(TAG, "初始化mHttpServer")
                    mHttpServer = HttpServer(ipAddress, HTTP_PORT, this)
                }

                // Start is skipped while the server is already running.
                if (!mHttpServer.isAlive()) {
                    mHttpServer.start()
                }
            }

        } catch (e: Exception) {
            // An exception from the address lookup or the server start is printed, and the service
            // then asks to be started again.
            e.printStackTrace()
            val intent = Intent(this, WebService::class.java)
            startService(intent)
        }

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        val pendingIntent = PendingIntent.getActivity(this,
                0, Intent(this, WebService::class.java), 0)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("default", "default", NotificationManager.IMPORTANCE_DEFAULT)

            // The channel with id "default" is created only when it does not exist yet, so
            // repeated start commands reuse it.
            val service = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            if (service != null) {
                if (service.getNotificationChannel("default") == null) {
                    service.createNotificationChannel(channel)
                }
            }

            val builder = Notification.Builder(this, "default")
            builder.setContentTitle("示例应用")
            builder.setContentText("视力数据监测中")
            builder.setSmallIcon(R.mipmap.ic_launcher)
            builder.setContentIntent(pendingIntent)
            val notification = builder.build()

            // The notification uses id 1; below API 26 no foreground notification is posted and
            // the service is not made foreground.
            startForeground(1, notification)
        }

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return HttpBinder()
    }


    override fun onDestroy() {
        // The server is only created once an IP address was found
        if (this::mHttpServer.isInitialized) {
            mHttpServer.stop()
        }
        Log.e(TAG, "Service Destroy")
        logd(TAG, "Service Destroy")
        super.onDestroy()
    }


    override fun clientReported(data: String) {
        // Reports that arrive before setCallback is called are dropped because callback is still
        // null.
        this.callback?.serviceReported(data)
    }


    fun setCallback(callback: IHttpServiceReported) {
        this.callback = callback
    }


    /**
     * onBind returns this, so bound clients get the service instance directly and can register
     * their listener on it.
     */
    inner class HttpBinder : Binder() {

        fun getService(): WebService {
            return this@WebService
        }
    }
}
