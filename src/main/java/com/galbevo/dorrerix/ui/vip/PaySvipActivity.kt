package com.galbevo.dorrerix.ui.vip

import android.os.Bundle
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.dorrerix.R
import kotlinx.android.synthetic.main.activity_pay_svip.*

/**
 * The SVIP payment page in its plainest form: it shows the amount ("payMoney", yuan) and the
 * product ("payProduct") it is handed. Billing is not rebuilt here, so it takes no payment.
 */
class PaySvipActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_svip)
        setTitleBar(true, "")
        tvPayMoney.text = "¥${intent.getStringExtra("payMoney")}"
        tvPayProduct.text = intent.getStringExtra("payProduct")
    }
}
