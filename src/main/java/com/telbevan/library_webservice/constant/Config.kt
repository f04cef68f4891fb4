/*
 * Ports and request paths. HttpServer routes POST bodies by the two URI values.
 */
package com.telbevan.library_webservice.constant

// WebSite service port
const val HTTP_PORT = 8080

//验光仪提交数据的接口
const val HTTP_URI_PUSH_OPTOMETRY_DATA = "/test/push"

//视力表客户端提交的接口
const val HTTP_URI_PUSH_LCD_VISUA_CHART_DATA = "/visualchart/upload"

const val UDP_SERVICE_PORT = 7778

const val UDP_CLIENT_PORT = 8889
