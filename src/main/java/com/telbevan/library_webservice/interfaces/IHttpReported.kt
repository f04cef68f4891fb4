/*
 * Callback that receives client-reported data as a single string.
 */
package com.telbevan.library_webservice.interfaces

interface IHttpReported {
    fun clientReported(data: String)
}
