package com.clj.fastble.exception

class BleException(val description: String) : Exception(description)
