/*
 * Immutable code and value pair, and both fields are non-null strings.
 */
package com.telbevan.library_webservice.bean

data class ConnectData(val code: String, val value: String)
