package com.telbevan.library_webservice.httpservice

//验光仪 HTTP 协议普通回馈数据类
data class ResponseNormal(val status: Int) : ResponseData() {
}
