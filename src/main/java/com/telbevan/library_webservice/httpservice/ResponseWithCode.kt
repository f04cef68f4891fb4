package com.telbevan.library_webservice.httpservice

//通用回馈数据类
data class ResponseWithCode<out T>(val code: Int, val data: T, val msg: String) : ResponseData() {
}
