package com.galbevo.dorrerix.ui.my

import android.os.Bundle
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.dorrerix.R

/** The WeChat and Alipay collection entry page of an entered merchant (its plainest form). */
class AlipayWeixinEnterResultActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_title_bar)
        setTitleBar(true, "微信支付宝入驻")
    }
}
