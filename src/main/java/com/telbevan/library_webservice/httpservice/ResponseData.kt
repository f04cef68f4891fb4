/*
 * Sealed root of every reply body that responseJsonString converts to JSON.
 */
package com.telbevan.library_webservice.httpservice

sealed class ResponseData {
}
