package com.galbevo.trade.net

import com.galbevo.commonbase.net.HttpClient

/** The trade module's requests. */
object TradeNetWork {
    @JvmStatic
    fun getAuthApi(): TradeApi = HttpClient.create(TradeApi::class.java)

    interface TradeApi
}
