package com.galbevo.dorrerix.ui.vip

import android.os.Bundle
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.dorrerix.R

/** The SVIP orders page in its plainest form: its caller hands it nothing, so it shows its title. */
class SvipOrderActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_title_bar)
        setTitleBar(true, "SVIP订单")
    }
}
