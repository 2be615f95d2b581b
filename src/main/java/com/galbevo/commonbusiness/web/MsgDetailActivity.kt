/*
 * Shows a message screen: the MSG_TITLE extra in the title bar, and the MSG_DETAIL extra rendered
 * as HTML into the content view. A missing extra shows as empty text.
 */
package com.galbevo.commonbusiness.web

import android.os.Bundle
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.dorrerix.R

/** /business/msgDetail: an HTML message, its title ("MSG_TITLE") over its text ("MSG_DETAIL"). */
class MsgDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.business_activity_msg_detail)
        setTitleBar(true, intent.getStringExtra("MSG_TITLE") ?: "")
        findViewById<TextView>(R.id.tvContent).text =
            HtmlCompat.fromHtml(intent.getStringExtra("MSG_DETAIL") ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}
