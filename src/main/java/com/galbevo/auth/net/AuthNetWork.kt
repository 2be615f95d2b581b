package com.galbevo.auth.net

import com.galbevo.auth.entity.BankInfo
import com.galbevo.auth.entity.MerchantStateBean
import com.galbevo.commonbase.net.HttpClient
import com.galbevo.commonbusiness.entity.PagingBean
import com.galbevo.commonbusiness.entity.ResponseInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The merchant-auth module's requests. */
object AuthNetWork {
    @JvmStatic
    fun getAuthApi(): AuthApi = HttpClient.create(AuthApi::class.java)

    interface AuthApi {
        @POST("auth/merchantState")
        fun getMerchantState(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<MerchantStateBean>>

        /** A page of the merchant's cards (pageIndex, pageSize). */
        @POST("auth/merchantCardList")
        fun getMerchantCardList(@Body body: RequestBody): Observable<ResponseInfo<PagingBean<BankInfo>>>

        /** A page of the merchant's magnetic-stripe cards (pageIndex, pageSize). */
        @POST("auth/magneticCardList")
        fun getMagneticCardList(@Body body: RequestBody): Observable<ResponseInfo<PagingBean<BankInfo>>>
    }
}
