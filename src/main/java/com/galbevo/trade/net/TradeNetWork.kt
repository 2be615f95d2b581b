/*
 * Declares the trade module's POST endpoints as a Retrofit interface whose calls all take a
 * prebuilt RequestBody; getAuthApi hands out the implementation that HttpClient creates.
 */
package com.galbevo.trade.net

import com.galbevo.commonbase.net.HttpClient
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.trade.entity.CtoBOrderDetail
import com.galbevo.trade.entity.DrainageBean
import com.galbevo.trade.entity.OrderQueryResult
import com.galbevo.trade.entity.TradeDetail
import com.galbevo.trade.entity.TradeTickerInfo
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/** The trade module's requests. */
object TradeNetWork {
    @JvmStatic
    fun getAuthApi(): TradeApi = HttpClient.create(TradeApi::class.java)

    interface TradeApi {
        // A MutableList reply has the same type that BannerAdapter takes as its data.
        @POST("trade/drainageList")
        fun getDrainageList(@Body body: RequestBody): Observable<ResponseInfo<MutableList<DrainageBean>>>

        @POST("trade/tradeTicket")
        fun getTradeTicket(@Body body: RequestBody): Observable<ResponseInfo<TradeTickerInfo>>

        @POST("trade/tradeDetail")
        fun getTradeDetail(@Body body: RequestBody): Observable<ResponseInfo<TradeDetail>>

        // GatheringAmountActivity passes the returned CtoBOrderDetail on to the code page as
        // "orderDetail".
        @POST("trade/createOrder")
        fun createOrder(@Body body: RequestBody): Observable<ResponseInfo<CtoBOrderDetail>>

        // queryOrder reports an order's state as OrderQueryResult, where orderStatus 300 means the
        // order is still waiting.
        @POST("trade/queryOrder")
        fun queryOrder(@Body body: RequestBody): Observable<ResponseInfo<OrderQueryResult>>
    }
}
