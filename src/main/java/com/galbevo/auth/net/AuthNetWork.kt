package com.galbevo.auth.net

import com.galbevo.auth.entity.BankInfo
import com.galbevo.auth.entity.IdCardResult
import com.galbevo.auth.entity.LicenseOrcResult
import com.galbevo.auth.entity.MerchantMccBean
import com.galbevo.auth.entity.MerchantStateBean
import com.galbevo.auth.entity.StepResult
import com.galbevo.commonbase.entity.BankCardResult
import com.galbevo.commonbase.net.HttpClient
import com.galbevo.commonbusiness.entity.BranchBankInfo
import com.galbevo.commonbusiness.entity.PagingBean
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbusiness.entity.ZoneInfo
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

        /** The onboarding data saved so far. */
        @POST("auth/stepResult")
        fun getStepResult(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<StepResult>>

        /** Hands the saved onboarding data in for the audit. */
        @POST("auth/submitAudit")
        fun submitAudit(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseInfo<Any>>

        /** The business step: merchant type, licence, industry and shop photos. */
        @POST("auth/submitMerchantInfo")
        fun submitMerchantInfo(@Body body: RequestBody): Observable<ResponseInfo<Any?>>

        /** Recognises the licence photo at {filepath}. */
        @POST("auth/recognizeLicense")
        fun recognizeLicense(@Body body: RequestBody): Observable<ResponseInfo<LicenseOrcResult>>

        /** The industry categories under {parent}. */
        @POST("auth/mccList")
        fun getMccList(@Body body: RequestBody): Observable<ResponseInfo<MutableList<MerchantMccBean>>>

        /** The bank card step. */
        @POST("auth/submitBankCard")
        fun submit(@Body body: RequestBody): Observable<ResponseInfo<Any>>

        /** The bank of the card number {cardNo}. */
        @POST("auth/queryBank")
        fun queryBank(@Body body: RequestBody): Observable<ResponseInfo<BankCardResult>>

        /** Recognises the bank card photo at {filepath}. */
        @POST("auth/recognizeBankCard")
        fun recognize(@Body body: RequestBody): Observable<ResponseInfo<BankCardResult>>

        /** The provinces ({parent} 0) or a province's cities. */
        @POST("auth/zoneList")
        fun getZoneList(@Body body: RequestBody): Observable<ResponseInfo<List<ZoneInfo>>>

        /** The branches of bank {bankId} in city {cityCode}. */
        @POST("auth/branchBankList")
        fun getBranchBankList(@Body body: RequestBody): Observable<ResponseInfo<List<BranchBankInfo>>>

        /** A page of the merchant's cards (pageIndex, pageSize). */
        @POST("auth/merchantCardList")
        fun getMerchantCardList(@Body body: RequestBody): Observable<ResponseInfo<PagingBean<BankInfo>>>

        /** A page of the merchant's magnetic-stripe cards (pageIndex, pageSize). */
        @POST("auth/magneticCardList")
        fun getMagneticCardList(@Body body: RequestBody): Observable<ResponseInfo<PagingBean<BankInfo>>>
        /** The shop certification: merchant type, licence, industry and shop photos. */
        @POST("auth/submitShopInfo")
        fun submitShopInfo(@Body body: RequestBody): Observable<ResponseInfo<Any?>>

        /** Recognises the ID card side ({isFront}) at {filepath}. */
        @POST("auth/recognizeIdCard")
        fun recognizeIdCard(@Body body: RequestBody): Observable<ResponseInfo<IdCardResult>>

        /** The merchant's renewed ID card. */
        @POST("auth/updateIdCard")
        fun updateIdCard(@Body body: RequestBody): Observable<ResponseInfo<Any?>>
    }
}
