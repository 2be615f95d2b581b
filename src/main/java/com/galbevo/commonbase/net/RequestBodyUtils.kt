package com.galbevo.commonbase.net

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

object RequestBodyUtils {
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    /** The map as a JSON request body. */
    @JvmStatic
    fun mapToRawBody(map: Map<String, Any?>): RequestBody = RequestBody.create(JSON, Gson().toJson(map))
}
