package com.galbevo.dorrerix.ui.security

import android.os.Bundle
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.dorrerix.R

/** The account's security settings page, opened from the home icons and the mine tab. */
class SecurityActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security)
        setTitleBar(true, "安全设置")
    }
}
