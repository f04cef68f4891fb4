/*
 * Callback passed to the bound WebService so it can report strings.
 */
package com.telbevan.library_webservice.interfaces

interface IHttpServiceReported {
    fun serviceReported(data: String)
}
