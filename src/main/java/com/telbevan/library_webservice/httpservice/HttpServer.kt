/*
 * Embedded NanoHTTPD server that routes POST requests by path, parses their bodies and replies
 * with JSON built from ResponseData subclasses. Only the visual‑chart upload passes data on,
 * through the IHttpReported callback given at construction. The optometry path only logs. Every
 * other request gets a JSON error body.
 */
package com.telbevan.library_webservice.httpservice

import android.util.Log
import com.telbevan.library.utils.ConvertJSON
import com.telbevan.library.utils.logd
import com.telbevan.library_webservice.constant.HTTP_URI_PUSH_LCD_VISUA_CHART_DATA
import com.telbevan.library_webservice.constant.HTTP_URI_PUSH_OPTOMETRY_DATA
import com.telbevan.library_webservice.interfaces.IHttpReported
import fi.iki.elonen.NanoHTTPD
import java.util.LinkedHashMap

class HttpServer(
    hostname: String,
    port: Int,
    private val clientReportCallback: IHttpReported)
    : NanoHTTPD(hostname, port) {

    private val TAG = HttpServer::class.java.simpleName

    override fun serve(session: IHTTPSession?): Response {
        return dealWith(session)
    }

    private fun dealWith(session: IHTTPSession?): Response {
        // A null session has no method, so it gets the same error body as an unsupported method.
        val requestMethod = session?.method ?: return responseJsonString(
            ResponseWithCode(
                404,
                "please check request method",
                "Request method not support!"
            )
        )

        when (requestMethod) {
            // A POST to an unknown path returns nothing inside this when. So does any GET, because
            // its when has no branches. Both fall through to the final error at the end of the
            // method.
            Method.POST -> when (session.uri) {
                HTTP_URI_PUSH_OPTOMETRY_DATA -> {
                    val map = LinkedHashMap<String, String>()
                    session.parseBody(map)
                    Log.e(TAG, "获取验光仪提交的信息：$map postData数据：${map["postData"]}")
                    logd(TAG, "获取验光仪提交的信息：$map postData数据：${map["postData"]}")
                    return responseJsonString(ResponseNormal(1))
                }
                HTTP_URI_PUSH_LCD_VISUA_CHART_DATA -> {
                    val map = LinkedHashMap<String, String>()
                    session.parseBody(map)
                    Log.e(TAG, "获取视力表提交的信息：$map postData数据：${map["postData"]}")
                    logd(TAG, "获取视力表提交的信息：$map postData数据：${map["postData"]}")
                    // parseBody fills the map. The callback gets the postData entry only when that
                    // entry exists, and the reply is sent either way.
                    map["postData"]?.let { clientReportCallback.clientReported(it) }

                    return responseJsonString(ResponseWithStatus("200", true, ""))
                }
            }
            Method.GET -> when (session.uri) {

            }
            else -> {
                return responseJsonString(
                    ResponseWithCode(
                        404,
                        "please check request method",
                        "Request method not support!"
                    )
                )
            }
        }

        return responseJsonString(
            ResponseWithCode(
                404,
                "",
                "Request not support!"
            )
        )
    }

    private fun responseJsonString(response: ResponseData): Response {
        // Values such as the 404 code exist only inside the JSON text of the reply.
        return newFixedLengthResponse(ConvertJSON.instance.toJson(response))
    }
}
