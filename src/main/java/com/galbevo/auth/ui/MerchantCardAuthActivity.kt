package com.galbevo.auth.ui

import android.os.Bundle
import com.galbevo.auth.R
import com.galbevo.commonbase.base.BaseActivity

/** Where a merchant card is added; the merchant card list opens it for a result. */
class MerchantCardAuthActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_title_bar)
        setTitleBar(true, getString(R.string.auth_merchant_card_auth))
    }
}
