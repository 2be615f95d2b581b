package com.galbevo.auth.net

import com.galbevo.commonbase.net.HttpClient

/** The merchant-auth module's requests. */
object AuthNetWork {
    @JvmStatic
    fun getAuthApi(): AuthApi = HttpClient.create(AuthApi::class.java)

    interface AuthApi
}
