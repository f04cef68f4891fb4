/*
 * Groups a QR code string with its list of RecordsBean entries.
 */
package com.telbevan.library_webservice.bean

data class VisualAcuityChartData(val qrCode: String, val records: List<RecordsBean>)
