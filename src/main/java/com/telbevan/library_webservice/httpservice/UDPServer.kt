package com.telbevan.library_webservice.httpservice

import android.util.Log

import com.google.gson.JsonSyntaxException
import com.telbevan.library.utils.ConvertJSON
import com.telbevan.library.utils.logd
import com.telbevan.library_webservice.bean.AcceptData
import com.telbevan.library_webservice.bean.ConnectData
import com.telbevan.library_webservice.bean.OptometryData
import com.telbevan.library_webservice.interfaces.IUDPReported

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.util.Optional
import java.util.concurrent.TimeUnit

/**
 * Binds the listening socket on servicePort during construction, so a port that is already in use
 * makes the constructor throw SocketException.
 */
class UDPServer @Throws(SocketException::class) constructor(private val clientPort: Int, private val servicePort: Int) {

    private val TAG = UDPServer::class.java.simpleName

    private var mClientDatagramSocket: DatagramSocket? = null
    private var mServiceDatagramSocket: DatagramSocket? = null

    private var mClientInetAddress: InetAddress? = null

    private var mClientInetSocketAddress: InetSocketAddress? = null
    private var mServiceInetSocketAddress: InetSocketAddress = InetSocketAddress(servicePort)

    private val mCompositeDisposable = CompositeDisposable()

    init {
        // Created unbound so that reuseAddress can be set first; SO_REUSEADDR only takes effect if
        // it is set before bind.
        mServiceDatagramSocket = DatagramSocket(null)

        if (mServiceDatagramSocket != null) {
            mServiceDatagramSocket!!.reuseAddress = true
            mServiceDatagramSocket!!.bind(mServiceInetSocketAddress)
        }
    }

    fun startUDPService(clientReportedCallback: IUDPReported) {
        // One 1024-byte buffer is reused for every receive. Longer datagrams are cut to 1024
        // bytes, and packet.length gives the bytes actually read.
        val buffer = ByteArray(1024)
        val packet = DatagramPacket(buffer, buffer.size)

        // Each tick does one blocking receive, so at most one datagram is read per tick. The ticks
        // run on an io thread, as the receive blocks.
        Observable.interval(500, TimeUnit.MILLISECONDS, Schedulers.io())
            .subscribeOn(Schedulers.io())
            .mapOptional {
                mServiceDatagramSocket?.receive(packet)
                val address = packet.address?.hostAddress
                val port = packet.port
                val data = String(buffer, 0, packet.length)
                Log.e(TAG, "收到的消息：$data IP：$address 端口：$port")
                logd(TAG, "收到的消息：$data IP：$address 端口：$port")

                var acceptData: AcceptData? = null
                if (address != null) {
                    acceptData = AcceptData(address)
                }

                // A payload holding both "code" and "value" is parsed as ConnectData; anything
                // else is parsed as OptometryData. A payload that is not JSON is dropped and the
                // listener goes on.
                try {
                    if (data.contains("code") && data.contains("value")) {
                        acceptData?.connectData =
                            ConvertJSON.instance.fromJson(data, ConnectData::class.java)
                    } else {
                        acceptData?.optometryData =
                            ConvertJSON.instance.fromJson(data, OptometryData::class.java)
                    }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    return@mapOptional Optional.empty()
                }

                // Only datagrams sent from clientPort or servicePort are passed on; every other
                // datagram is dropped and the listener goes on.
                if (port == clientPort || port == servicePort) {
                    return@mapOptional Optional.ofNullable(acceptData)
                } else {
                    return@mapOptional Optional.empty()
                }
            }.subscribe(object : Observer<AcceptData> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                // The reported string is the whole AcceptData serialised to JSON, including the
                // sender address.
                override fun onNext(value: AcceptData) {
                    if (value != null) {
                        val data = ConvertJSON.instance.toJson(value)
                        if (data != null) {
                            clientReportedCallback.clientReported(data)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    Log.e(TAG, "UDP服务已停止：$e")
                    logd(TAG, "UDP服务已停止：$e")
                }

                override fun onComplete() {
                }
            })
    }

    fun stopUDPService() {
        // Polling is disposed before the socket is closed.
        mCompositeDisposable.clear()

        mServiceDatagramSocket?.close()
    }

    @Throws(SocketException::class, UnknownHostException::class)
    fun sendUDPMessage(clientHost: String, data: String) {
        mClientInetAddress = InetAddress.getByName(clientHost)

        // Binds a fresh local socket on clientPort for each send; it is closed once that datagram
        // has gone out or failed to.
        mClientInetSocketAddress = InetSocketAddress(clientPort)

        mClientDatagramSocket = DatagramSocket(null)
        if (mClientDatagramSocket != null) {
            mClientDatagramSocket!!.reuseAddress = true
            mClientDatagramSocket!!.bind(mClientInetSocketAddress)
        }

        val bytes = data.toByteArray(Charset.forName("utf-8"))
        // Each send keeps its own socket and address, as a later send replaces the fields.
        val socket = mClientDatagramSocket
        val address = mClientInetAddress

        Observable.just(bytes).subscribeOn(Schedulers.io())
            .subscribe({
                // The destination port is also clientPort, so the source and target port numbers
                // match.
                val datagramPacket = DatagramPacket(bytes, bytes.size, address, clientPort)
                try {
                    socket?.send(datagramPacket)
                } finally {
                    socket?.close()
                }
            }, { it.printStackTrace() })
    }
}
