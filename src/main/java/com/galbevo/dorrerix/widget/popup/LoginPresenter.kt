package com.galbevo.dorrerix.widget.popup

import android.content.Context
import android.widget.TextView
import app.core.base.AppConfig
import com.galbevo.dorrerix.R
import razerdp.basepopup.BasePopupWindow

/** Debug builds' popup on the login screen: the environment this build talks to. */
class LoginPresenter(context: Context) : BasePopupWindow(context) {

    init {
        setContentView(R.layout.popup_login_presenter)
        findViewById<TextView>(R.id.tvEnvInfo).text =
            "${AppConfig.envName}\nisTest:${AppConfig.isTest}\n${AppConfig.baseUrl}"
    }
}
