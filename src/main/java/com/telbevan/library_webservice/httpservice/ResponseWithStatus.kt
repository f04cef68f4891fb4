package com.telbevan.library_webservice.httpservice

//视力表HTTP协议返回数据类
data class ResponseWithStatus(
    val errCode: String,
    val status: Boolean,
    val codeMessage: String) : ResponseData() {
}
