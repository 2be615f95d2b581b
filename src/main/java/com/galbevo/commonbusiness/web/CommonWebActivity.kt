package com.galbevo.commonbusiness.web

import android.os.Bundle
import android.view.View
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbusiness.widget.MyWebView
import com.galbevo.dorrerix.R

/**
 * /business/commonWeb: a web page (MyWebView) with its title (extras "path" and "title"); with
 * "isNeedTopTransparent" the page fills the screen with no title bar.
 */
class CommonWebActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.business_activity_web)
        if (intent.getBooleanExtra("isNeedTopTransparent", false)) {
            findViewById<View>(R.id.rlTitleBar).visibility = View.GONE
        }
        setTitleBar(true, intent.getStringExtra("title") ?: "")
        findViewById<MyWebView>(R.id.webView).loadUrl(intent.getStringExtra("path") ?: "")
    }
}
