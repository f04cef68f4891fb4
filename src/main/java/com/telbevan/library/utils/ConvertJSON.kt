/*
 * A single ConvertJSON instance and one shared Gson object, both held in lazily initialised holder
 * objects. Every fromJson and toJson overload passes its arguments straight to that Gson, so all
 * callers share one configuration: a plain Gson with default settings. The Type overloads serve
 * generic targets, while the Class overloads return the given class.
 */
package com.telbevan.library.utils

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.stream.JsonReader
import java.io.Reader
import java.lang.reflect.Type

/**
 * 基于Gson的JSON转换单例
 */
class ConvertJSON private constructor() {
    companion object {
        @JvmStatic
        val instance: ConvertJSON
            get() = ConvertJSONHolder.mInstance

        @JvmStatic
        val gson: Gson
            get() = GsonHolder.mGsonInstance
    }

    /**
     * A Kotlin object is initialised on first access, so the instance is created only when
     * instance is first read.
     */
    private object ConvertJSONHolder {
        val mInstance = ConvertJSON()
    }

    /**
     * Keeping Gson in its own holder lets the gson property be used without creating the
     * ConvertJSON instance.
     */
    private object GsonHolder {
        val mGsonInstance = Gson()
    }

    /**
     * readResolve returns the holder's instance, so anything that calls it gets the shared object
     * rather than a new one.
     */
    private fun readResolve(): ConvertJSON {
        return ConvertJSONHolder.mInstance
    }

    @Throws(JsonIOException::class, JsonSyntaxException::class)
    fun <T> fromJson(json: String?, type: Class<T>?): T {
        return gson.fromJson(json, type)
    }

    fun <T> fromJson(json: String?, type: Type?): T {
        return gson.fromJson(json, type)
    }

    @Throws(JsonIOException::class, JsonSyntaxException::class)
    fun <T> fromJson(reader: JsonReader?, typeOfT: Type?): T {
        return gson.fromJson(reader, typeOfT)
    }

    @Throws(JsonSyntaxException::class, JsonIOException::class)
    fun <T> fromJson(json: Reader?, classOfT: Class<T>?): T {
        return gson.fromJson(json, classOfT)
    }

    @Throws(JsonIOException::class, JsonSyntaxException::class)
    fun <T> fromJson(json: Reader?, typeOfT: Type?): T {
        return gson.fromJson(json, typeOfT)
    }

    fun toJson(src: Any?): String {
        return gson.toJson(src)
    }

    fun toJson(src: Any?, typeOfSrc: Type?): String {
        return gson.toJson(src, typeOfSrc)
    }
}
