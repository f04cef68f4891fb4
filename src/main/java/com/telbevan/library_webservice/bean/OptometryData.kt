/*
 * Holds one OptometryData record as immutable String fields, so numeric-looking values stay text
 * until the code that reads them parses them.
 */
package com.telbevan.library_webservice.bean

/**
 * Fields come in mirrored right_ and left_ groups; being a data class, equals, hashCode and copy
 * cover all of them.
 */
data class OptometryData(
    val Qrcode: String,
    val brand: String,
    val ep_model: String,
    val Id: String,
    val right_s_avg: String,
    val right_c_avg: String,
    val right_a_avg: String,
    val left_s_avg: String,
    val left_c_avg: String,
    val left_a_avg: String,
    val right_r1_mm: String,
    val right_r1_d: String,
    val right_r1_ax: String,
    val right_r2_mm: String,
    val right_r2_d: String,
    val right_r2_ax: String,
    val right_avg_mm: String,
    val right_avg_d: String,
    val right_kc: String,
    val left_r1_mm: String,
    val left_r1_d: String,
    val left_r1_ax: String,
    val left_r2_mm: String,
    val left_r2_d: String,
    val left_r2_ax: String,
    val left_avg_mm: String,
    val left_avg_d: String,
    val left_kc: String,
    val pd: String,
    val detection_day:String,
    val detection_time:String,
    val software_version:String
)
