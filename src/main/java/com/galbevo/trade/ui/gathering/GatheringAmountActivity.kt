package com.galbevo.trade.ui.gathering

import android.content.Intent
import android.os.Bundle
import app.module.business.record.RequestHelper
import com.galbevo.commonbase.net.RequestBodyUtils
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.trade.R
import com.galbevo.trade.entity.CtoBOrderDetail
import com.galbevo.trade.net.TradeNetWork
import com.galbevo.trade.ui.base.BaseTradeActivity
import kotlinx.android.synthetic.main.trade_activity_gathering_amount.*

/**
 * The amount page that opens the collection code (/trade/qrcodeGathering, the Alipay code): it
 * creates the order for the amount typed, in yuan, as AlipayQrcodeActivity.requestQrCode does, and
 * opens that page with it.
 */
open class GatheringAmountActivity : BaseTradeActivity() {
    protected open val isUnion = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trade_activity_gathering_amount)
        setTitleBar(true, if (isUnion) "银联二维码" else "收款码")
        btConfirm.setOnClickListener { createOrder() }
    }

    private fun createOrder() {
        // in fen; an empty field sends 0, which the server refuses
        val amount = etAmount.text.toString().toBigDecimalOrNull()?.movePointRight(2)?.toLong() ?: 0L
        val params = mapOf("amount" to amount, "payType" to if (isUnion) 500 else 100)
        RequestHelper.request(TradeNetWork.getAuthApi().createOrder(RequestBodyUtils.mapToRawBody(params)), this,
            object : ResponseObserver<ResponseInfo<CtoBOrderDetail>>(this) {
                override fun onNext(t: ResponseInfo<CtoBOrderDetail>) {
                    if (!t.isSuccessResult) return showToast(t.msg)
                    startActivity(Intent(this@GatheringAmountActivity, AlipayQrcodeActivity::class.java)
                        .putExtra("amount", amount).putExtra("isUnion", isUnion).putExtra("orderDetail", t.data))
                }
            })
    }
}

/** The same page for the UnionPay code (/trade/UnionPayQR). */
class UnionPayAmountActivity : GatheringAmountActivity() {
    override val isUnion = true
}
