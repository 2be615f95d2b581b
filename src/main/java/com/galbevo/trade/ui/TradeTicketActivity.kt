/*
 * Shows the sales slip for one order, plus a banner list. onCreate requests the slip using the
 * "orderNo" and "time" extras, which TradeDetailActivity supplies, and requests banners with
 * functionType 300. When the slip request succeeds, the content layout is made visible and filled
 * from the response. Banner taps go through openBannerLink to a web page route and log an
 * analytics event labelled 签购单.
 */
package com.galbevo.trade.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import app.module.business.record.RequestHelper
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbase.util.ImageLoader
import com.galbevo.commonbase.util.MoneyFormatter
import com.galbevo.trade.R
import com.galbevo.trade.adapter.BannerAdapter
import com.galbevo.trade.entity.DrainageBean
import com.galbevo.trade.entity.TradeTickerInfo
import com.galbevo.trade.net.TradeNetWork
import com.umeng.analytics.MobclickAgent
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.trade_activity_trade_ticket.*

/**
 * description ：签购单
 */
class TradeTicketActivity : BaseActivity() {

    // The layout is set first because both response callbacks write to its synthetic views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trade_activity_trade_ticket)
        setStatusBarColor(R.color.common_bg_white, true)
        setTitleBar(true, "签购单")
        loadTicketInfo()
        loadBanners()
    }

    // On success, an empty or null list hides the banner. Otherwise the adapter is created with
    // currentItem set to 0 before it is attached, then the lifecycle binding, indicator and tap
    // handler are added. Responses that fail leave the banner untouched.
    fun loadBanners() {
        HashMap<String, Any?>().let {
            it.put("functionType", 300)
            val requestBody = RequestBodyUtils.mapToRawBody(it)
            val observable = TradeNetWork.getAuthApi().getDrainageList(requestBody)
            RequestHelper.request(observable, this, object : ResponseObserver<ResponseInfo<MutableList<DrainageBean>>>(this) {
                override fun onNext(t: ResponseInfo<MutableList<DrainageBean>>) {
                    if (t.isSuccessResult()) {
                        if (t.data.isNullOrEmpty()) banner.visibility = View.GONE
                        else {
                            banner?.let { bannerView ->
                                bannerView.setAdapter(BannerAdapter(t.data, R.dimen.dp_8).apply {
                                    currentItem = 0
                                })
                                bannerView.addBannerLifecycleObserver(this@TradeTicketActivity)
                                bannerView.setIndicator(CircleIndicator(this@TradeTicketActivity))
                                bannerView.setOnBannerListener { bean, _ ->
                                    bean as DrainageBean
                                    openBannerLink(bean)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    // Inside apply, this refers to the map, so the activity is referred to as
    // this@TradeTicketActivity. Missing extras are sent as empty strings.
    fun loadTicketInfo() {
        HashMap<String, Any?>().apply {
            put("orderNo", intent.getStringExtra("orderNo") ?: "")
            put("yyyyMM", intent.getStringExtra("time") ?: "")
            showLoading()
            val requestBody = RequestBodyUtils.mapToRawBody(this)
            RequestHelper.request(TradeNetWork.getAuthApi().getTradeTicket(requestBody), this@TradeTicketActivity, object : ResponseObserver<ResponseInfo<TradeTickerInfo>>(this@TradeTicketActivity) {
                override fun onNext(t: ResponseInfo<TradeTickerInfo>) {
                    if (t.isSuccessResult()) {
                        // The content layout is revealed only on a successful response, so a
                        // lookup that fails leaves it in its layout state.
                        clLayout.visibility = View.VISIBLE
                        tradeMerchantName.text = t.data.cupsMerchantName           // 商户名称
                        tradeMerchantId.text = t.data.cupsMerchantId               // 商户编号
                        tradeMerchantBank.text = t.data.cardBank                   // 银行
                        tradeMerchantOrderId.text = t.data.orderId                 // 订单号
                        tradeMerchantCardId.text = t.data.cardId                   // 卡号
                        tradeMerchantOrderTime.text = t.data.orderTime             // 日期时间
                        // orderAmount is converted with toLong before it goes to the same
                        // MoneyFormatter.formatAmount used on the detail screen.
                        tradeMerchantOrderMoney.text = MoneyFormatter.formatAmount(t.data.orderAmount!!.toLong())   // 金额
                        tradeMerchantAuthCode.text = t.data.authorizeCode          // 授权码
                        tradeMerchantSRC.text = t.data.referenceNumber             // 参考编号
                        // The cardholder signature image is loaded from cardholderSign into
                        // tradeMerchantSignImg.
                        ImageLoader.loadImage(t.data.cardholderSign, tradeMerchantSignImg) // 持卡人签名
                    }
                }
            })
        }
    }

    // A link that is empty or null returns early, so no navigation happens and no event is logged.
    fun openBannerLink(bean: DrainageBean) {
        val guideLinkUrl = bean.guideLinkUrl
        if (TextUtils.isEmpty(guideLinkUrl)) return
        ARouter.getInstance().build("/business/commonWeb")
            .withBoolean("isNeedTopTransparent", bean.isNeedTopTransparent)
            .withString("path", guideLinkUrl)
            .withString("title", bean.headline)
            .navigation()
        MobclickAgent.onEvent(this, "BannerClick", "签购单")
    }
}
