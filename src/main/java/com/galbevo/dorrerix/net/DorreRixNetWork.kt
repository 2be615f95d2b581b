package com.galbevo.dorrerix.net

import app.module.business.record.ConfigResult
import com.galbevo.commonbase.net.HttpClient
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.dorrerix.entity.IconInfoBean
import com.galbevo.dorrerix.entity.SysMsgBean
import com.galbevo.dorrerix.entity.UpdateInfo
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The app's own requests. */
object DorreRixNetWork {
    @JvmStatic
    fun getDorreRixApi(): DorreRixApi = HttpClient.create(DorreRixApi::class.java)

    interface DorreRixApi {
        @POST("app/checkUpdate")
        fun checkUpdate(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<UpdateInfo>>

        @POST("app/staticConfig")
        fun getStaticConfig(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<ConfigResult>>

        @POST("merchant/info")
        fun getMerchantInfo(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<MerchantInfo>>

        @POST("app/banners")
        fun getBanners(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<List<StaticCommonBean>>>

        @POST("app/icons")
        fun getIcons(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<List<IconInfoBean>>>

        @POST("app/notices")
        fun getNotices(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<List<SysMsgBean>>>
    }
}
