/*
 * Contract for running a UDP listener and sender, starting and stopping the web service, building
 * its push URL, and pausing network monitoring with idle() until resume(). Both UDP send methods
 * declare host-lookup and socket failures.
 */
package com.telbevan.library_webservice.interfaces

import java.net.SocketException
import java.net.UnknownHostException

interface IHttpServerManager {

    @Throws(SocketException::class)
    fun startUDPService(clientReportedCallback: IUDPReported)
    fun stopUDPService()

    @Throws(SocketException::class, UnknownHostException::class)
    fun sendUDPConnectMsg(ip: String)
    @Throws(SocketException::class, UnknownHostException::class)
    fun sendUDPStatusMsg(ip: String)

    fun getHttpServletUrl(): String

    fun startWebService()
    fun stopWebService()

    fun idle()

    /**
     * Registers the network monitoring again after idle().
     */
    fun resume()
}
