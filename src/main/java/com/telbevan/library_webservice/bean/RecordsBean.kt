/*
 * One record of glassEyesight and ucva values as strings, with side as an integer.
 */
package com.telbevan.library_webservice.bean

data class RecordsBean(val glassEyesight: String, val ucva: String, val side: Int)
