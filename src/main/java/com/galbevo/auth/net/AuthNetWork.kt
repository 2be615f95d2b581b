package com.galbevo.auth.net

import com.galbevo.auth.entity.MerchantStateBean
import com.galbevo.commonbase.net.HttpClient
import com.galbevo.commonbusiness.entity.ResponseInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The merchant-auth module's requests. */
object AuthNetWork {
    @JvmStatic
    fun getAuthApi(): AuthApi = HttpClient.create(AuthApi::class.java)

    interface AuthApi {
        @POST("auth/merchantState")
        fun getMerchantState(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<MerchantStateBean>>
    }
}
