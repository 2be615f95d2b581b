/*
 * Shows one trade's details and a list of banners. onCreate sets the layout, then initData reads
 * the "id" and "time" extras and requests the detail, while loadBanners sends its own request with
 * functionType 400. When the detail request succeeds, showTradeDetail fills the views and stores
 * the TradeDetail. onClick later reads it to pass the order number, together with yearMonth, to
 * TradeTicketActivity. Banner taps go through openBannerLink to a web page route and log an
 * analytics event.
 */
package com.galbevo.trade.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbusiness.cache.AppCache
import app.module.business.record.RequestHelper
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbase.util.DateUtils
import com.galbevo.commonbase.util.MoneyFormatter
import com.galbevo.trade.R
import com.galbevo.trade.adapter.BannerAdapter
import com.galbevo.trade.entity.DrainageBean
import com.galbevo.trade.entity.TradeDetail
import com.galbevo.trade.net.TradeNetWork
import com.umeng.analytics.MobclickAgent
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.trade_activity_trade_detail.*

/**
 * description ：交易详情
 */
class TradeDetailActivity : BaseActivity() {

    // Read from the "id" extra and sent as "id" in the detail request, or as an empty string when
    // the extra is absent.
    private var tradeId: String? = null
    // Read from the "time" extra. It is sent as "yyyyMM" in the detail request and passed on as
    // "time" to the ticket screen.
    private var yearMonth: String? = null
    // Stays null until a successful detail response arrives. Until then the ticket button passes
    // an empty order number.
    private var tradeDetail: TradeDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the title bar and the response callbacks touch its
        // synthetic views.
        setContentView(R.layout.trade_activity_trade_detail)
        setStatusBarColor(R.color.common_bg_white, true)
        setTitleBar(true, "交易详情")
        initData()
        loadBanners()
    }

    fun initData() {
        // Both extras are read before loadTradeDetail runs, because the request body is built from
        // them.
        tradeId = intent.getStringExtra("id")
        yearMonth = intent.getStringExtra("time")
        loadTradeDetail()
    }

    // Rows that are optional are shown only when their values are positive or non-empty; otherwise
    // they keep their layout visibility. Two early returns skip the settlement and unfreeze
    // sections: one when deductAmt equals amount, and one when sVipDeductAmount equals amount. For
    // example, amount 5000 with deductAmt 5000 returns before the settlement section.
    @SuppressLint("SetTextI18n")
    fun showTradeDetail(tradeDetail: TradeDetail) {
        this.tradeDetail = tradeDetail
        tvAmount.text = MoneyFormatter.formatAmount(tradeDetail.amount)
        tvTradeStatus.text = tradeDetail.transStatus.name
        // The icon is picked by substring of the status name: names containing 成功 get the success
        // image, then names containing 处理 get the loading image. Any other name, including one
        // with neither word, gets the failure image.
        if (tradeDetail.transStatus.name.contains("成功")) paySuccessImg.setImageResource(R.drawable.account_success)
        else if (tradeDetail.transStatus.name.contains("处理")) paySuccessImg.setImageResource(R.drawable.trade_account_loading)
        else paySuccessImg.setImageResource(R.drawable.account_fail)

        // 服务费
        if (tradeDetail.deductAmt > 0) {
            // The service section is shared with the SVIP block, so either a positive deductAmt or
            // a positive sVipDeductAmount reveals it.
            llService.visibility = View.VISIBLE
            rlFirstFee.visibility = View.VISIBLE
            tvFirstFee.text = "-" + MoneyFormatter.formatAmount(tradeDetail.deductAmt)
        }

        // 三方状态为0时隐藏费率方式
        AppCache.getInstance().getMerchantInfo().value?.let { merchantInfo ->
            if (merchantInfo.tripartiteStatus == 0) {
                // Merchant info that is null leaves the fee-way label as laid out.
                tvFeeWay.visibility = View.GONE
            }
        }

        // SVIP
        if (tradeDetail.sVipDeductAmount > 0) {
            llService.visibility = View.VISIBLE
            rlVipFee.visibility = View.VISIBLE
            // For example, sVipDay 30 gives "SVIP·30天".
            tvSVipDay.text = "SVIP·" + tradeDetail.sVipDay + "天"
            tvSVipDeductAmount.text = "-" + MoneyFormatter.formatAmount(tradeDetail.sVipDeductAmount) //扣除金额
        }

        // With cardLastNum "1234" this gives "<channel>消费 尾号1234". An empty or null value leaves
        // only the trailing space.
        tvChannel.text = tradeDetail.channel.name + "消费 " + if (tradeDetail.cardLastNum.isNullOrEmpty()) "" else "尾号" + tradeDetail.cardLastNum
        tvSettleType.text = "${tradeDetail.settleType.name}"
        if (!tradeDetail.bank.isNullOrEmpty()) {
            rlBankName.visibility = View.VISIBLE
            tvBankName.text = tradeDetail.bank
        }

        if (!tradeDetail.cardNum.isNullOrEmpty()) {
            rlCardNum.visibility = View.VISIBLE
            tvCardNum.text = tradeDetail.cardNum
        }
        tvOrderNo.text = tradeDetail.orderNo
        // transTime is turned into a string and reformatted from yyyyMMddHHmmss to dotted date
        // with time.
        tvTradeTime.text = DateUtils.convertDateFormat(tradeDetail.transTime.toString(), "yyyyMMddHHmmss", "yyyy.MM.dd HH:mm:ss")
        tvTerminal.text = tradeDetail.terminal ?: ""
        // The ticket button appears only when transStatus id is 300 and channel id is 100 or 200.
        if (tradeDetail.transStatus.id == 300 && (tradeDetail.channel.id == 100 || tradeDetail.channel.id == 200)) tvMerTradeTicket.visibility = View.VISIBLE

        // 交易失败
        if (tradeDetail.transStatus.id != 300) {
            // The error row is shown for every transStatus id other than 300.
            rlErrMsg.visibility = View.VISIBLE
            tvErrMsg.text = tradeDetail.errMsg
        }

        // SVIP
        if (tradeDetail.isSVipTrans) tvVipTag.visibility = View.VISIBLE else tvVipTag.visibility = View.GONE

        // These returns leave the settlement, settle-fail and unfreeze views in their layout
        // state.
        if (tradeDetail.deductAmt == tradeDetail.amount) return
        if (tradeDetail.sVipDeductAmount == tradeDetail.amount) return

        // 结算
        if (tradeDetail.settleStatus.id == 600) {
            // The settlement block is shown only when settleStatus id is 600.
            llSettle.visibility = View.VISIBLE
            tvSettleStatus.text = tradeDetail.settleStatus.name
            tvSettleAmount.text = MoneyFormatter.formatAmount(tradeDetail.settleAmount)
            tvFee.text = "-" + MoneyFormatter.formatAmount(tradeDetail.fee)
            //含有刷卡费抵扣才展示
            if (tradeDetail.deductCardFee > 0) {
                rlDeductCardFee.visibility = View.VISIBLE
                rlDeductEndTime.visibility = View.VISIBLE
                tvDeductCardFee.text = "-" + MoneyFormatter.formatAmount(tradeDetail.deductCardFee)
                // The deduction period is shown as start-end, with both sides formatted as
                // yyyy.MM.dd.
                tvDeductEndTime.text = DateUtils.convertDateFormat(tradeDetail.deductStartTime.toString(), "yyyyMMddHHmmss", "yyyy.MM.dd") + "-" +
                        DateUtils.convertDateFormat(tradeDetail.deductEndTime.toString(), "yyyyMMddHHmmss", "yyyy.MM.dd")
            }
            tvSettleBank.text = tradeDetail.settleBankName
            tvSettleBankNo.text = tradeDetail.settleBankCardNo
        }

        // 结算失败
        if ((tradeDetail.settleStatus.id != 600 && tradeDetail.transStatus.id == 300) || tradeDetail.settleStatus.id == 600) {
            // The condition holds when settleStatus is 600 or transStatus is 300. With 600, the
            // label becomes 备注 and rlSettleView is hidden. If rsErrMsg is then empty, the whole
            // block is hidden again; otherwise only the reason row is hidden.
            llSettleFail.visibility = View.VISIBLE
            if (tradeDetail.settleStatus.id == 600) {
                tvRemark.text = "备注"
                rlSettleView.visibility = View.GONE
            }
            tvSettleFailStatus.text = tradeDetail.settleStatus.name
            if (!tradeDetail.rsErrMsg.isNullOrEmpty()) {
                tvSettleFailReason.text = tradeDetail.rsErrMsg
            } else {
                if (tradeDetail.settleStatus.id == 600) llSettleFail.visibility = View.GONE
                rlFailReason.visibility = View.GONE
            }
        }

        // A tap on this tip is handled in onClick and routes to the unfreeze page.
        if (tradeDetail.isUnFreeze) rlHeaveTip.visibility = View.VISIBLE else rlHeaveTip.visibility = View.GONE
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
        MobclickAgent.onEvent(this, "BannerClick", "交易详情")
    }

    // On success, an empty or null list hides the banner. A non-empty list gets an adapter, a
    // binding to this activity's lifecycle, a circle indicator and a tap handler. Responses that
    // fail leave the banner as laid out.
    fun loadBanners() {
        HashMap<String, Any?>().let {
            it.put("functionType", 400)
            val requestBody = RequestBodyUtils.mapToRawBody(it)
            val observable = TradeNetWork.getAuthApi().getDrainageList(requestBody)
            RequestHelper.request(observable, this, object : ResponseObserver<ResponseInfo<MutableList<DrainageBean>>>(this) {
                override fun onNext(t: ResponseInfo<MutableList<DrainageBean>>) {
                    if (t.isSuccessResult()) {
                        if (t.data.isNullOrEmpty()) banner.visibility = View.GONE
                        else {
                            banner?.let { bannerView ->
                                bannerView.setAdapter(BannerAdapter(t.data, R.dimen.dp_8))
                                bannerView.addBannerLifecycleObserver(this@TradeDetailActivity)
                                bannerView.setIndicator(CircleIndicator(this@TradeDetailActivity))
                                // Items are cast to DrainageBean, the type the adapter was built
                                // with.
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

    fun loadTradeDetail() {
        val map = HashMap<String, Any?>()
        map["id"] = tradeId ?: ""
        map["yyyyMM"] = yearMonth ?: ""
        // The loading indicator is shown before the request is made.
        showLoading()
        val body = RequestBodyUtils.mapToRawBody(map)
        RequestHelper.request(TradeNetWork.getAuthApi().getTradeDetail(body), this, object : ResponseObserver<ResponseInfo<TradeDetail>>(this) {
            override fun onNext(t: ResponseInfo<TradeDetail>) {
                // Responses that fail do not call showTradeDetail, so tradeDetail stays null.
                if (t.isSuccessResult()) showTradeDetail(t.data)
            }
        })
    }


    // Only these two view ids are handled; any other id does nothing.
    fun onClick(v: View) {
        when (v.id) {
            R.id.tvMerTradeTicket -> {
                val intent = Intent(this, TradeTicketActivity::class.java)
                // The keys "time" and "orderNo" match the extras that TradeTicketActivity reads.
                intent.putExtra("time", yearMonth ?: "")
                intent.putExtra("orderNo", tradeDetail?.orderNo ?: "")
                startActivity(intent)
                MobclickAgent.onEvent(this, "AccountBookClick", "查看签购单")
            }
            R.id.rlHeaveTip -> ARouter.getInstance().build("/auth/unfreezeAccount").navigation()
        }
    }
}
