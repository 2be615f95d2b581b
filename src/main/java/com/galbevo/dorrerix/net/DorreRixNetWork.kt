/*
 * Declares the app's own POST endpoints as a Retrofit interface and hands out an implementation
 * through getDorreRixApi. Callers build either a map body or a prebuilt RequestBody, subscribe to
 * the returned Observable, and get each reply wrapped in ResponseInfo, whose isSuccessResult they
 * check before reading data.
 */
package com.galbevo.dorrerix.net

import app.module.business.record.ConfigResult
import com.galbevo.commonbase.net.HttpClient
import com.galbevo.commonbusiness.entity.LoginResult
import com.galbevo.commonbusiness.entity.MerchantInfo
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.StaticCommonBean
import com.galbevo.dorrerix.entity.IconInfoBean
import com.galbevo.dorrerix.entity.MsgPageBean
import com.galbevo.dorrerix.entity.QuestionListBean
import com.galbevo.dorrerix.entity.RateBean
import com.galbevo.dorrerix.entity.SvipListBean
import com.galbevo.dorrerix.entity.SvipRateBean
import com.galbevo.dorrerix.entity.SysMsgBean
import com.galbevo.dorrerix.entity.UpdateInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The app's own requests. */
object DorreRixNetWork {
    @JvmStatic
    fun getDorreRixApi(): DorreRixApi = HttpClient.create(DorreRixApi::class.java)

    /**
     * Each path is relative to the client's base URL, and a Retrofit Observable only sends its
     * request once it is subscribed.
     */
    interface DorreRixApi {
        // @JvmSuppressWildcards keeps Any from compiling to a wildcard in the Java signature,
        // which Retrofit refuses as a parameter type; the same holds for every map-bodied method
        // below.
        @POST("app/checkUpdate")
        fun checkUpdate(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<UpdateInfo>>

        @POST("app/staticConfig")
        fun getStaticConfig(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<ConfigResult>>

        @POST("merchant/info")
        fun getMerchantInfo(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<MerchantInfo>>

        /** A page of one type's messages (pageIndex, pageSize, showType). */
        @POST("message/list")
        fun getMessageList(@Body body: RequestBody): Observable<ResponseInfo<MsgPageBean<SysMsgBean>>>

        /** Marks one message read (messageType, messageId), or the whole type without messageId. */
        @POST("message/read")
        fun readMessage(@Body body: RequestBody): Observable<ResponseInfo<Any>>
        // login and oneKeyLogin both take a RequestBody built by the caller and answer with the
        // same LoginResult.
        @POST("app/login")
        fun login(@Body body: RequestBody): Observable<ResponseInfo<LoginResult>>

        @POST("app/oneKeyLogin")
        fun oneKeyLogin(@Body body: RequestBody): Observable<ResponseInfo<LoginResult>>
        // The reply data is untyped (Any), as for readMessage, logout and closeMergeMode, so
        // callers can rely only on the ResponseInfo fields.
        @POST("svip/createSvipOrder")
        fun createSvipOrder(@Body body: RequestBody): Observable<ResponseInfo<Any>>

        // The list endpoints here answer with ArrayList, while the home endpoints below answer
        // with List.
        @POST("svip/getQuestionList")
        fun getQuestionList(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<ArrayList<QuestionListBean>>>

        @POST("svip/getSvipList")
        fun getSvipList(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<ArrayList<SvipListBean>>>

        // getRate answers the merchant's plain and SVIP rates together, while getSvipRate takes a
        // RequestBody and answers one plan's rate table.
        @POST("svip/getRate")
        fun getRate(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<RateBean>>

        @POST("svip/getSvipRate")
        fun getSvipRate(@Body body: RequestBody): Observable<ResponseInfo<SvipRateBean>>
        // Banners, icons and notices feed the home tab; notices reuse SysMsgBean, so their msgType
        // decides how they open.
        @POST("app/banners")
        fun getBanners(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<List<StaticCommonBean>>>

        @POST("app/icons")
        fun getIcons(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<List<IconInfoBean>>>

        @POST("app/notices")
        fun getNotices(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<List<SysMsgBean>>>

        /** Ends the merchant's sessions on the server. */
        @POST("app/logout")
        fun logout(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<Any>>

        /** Turns the merchant's merged settlement (isSettleEntryOpen) over. */
        @POST("merchant/closeMergeMode")
        fun closeMergeMode(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<Any>>
    }
}
