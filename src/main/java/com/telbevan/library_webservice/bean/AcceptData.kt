/*
 * Equality and hashCode use only ip, and the two mutable fields are ignored.
 */
package com.telbevan.library_webservice.bean

data class AcceptData(val ip: String) {
    var connectData: ConnectData? = null
    var optometryData: OptometryData? = null
}
