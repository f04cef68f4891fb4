/*
 * Receives each accepted UDP datagram, which UDPServer re-serializes to JSON.
 */
package com.telbevan.library_webservice.interfaces

interface IUDPReported {
    fun clientReported(data: String)
}
