package com.galbevo.commonbusiness.web

import android.net.Uri
import app.core.base.AppConfig
import app.module.business.record.ConfigManager

/**
 * Which web pages may use the camera, microphone and location: those from the app's server and
 * from the hosts of the pages the server's static configuration names.
 */
class WebPermissionManager private constructor() {

    fun isAllowed(origin: String): Boolean {
        val host = Uri.parse(origin).host ?: return false
        val config = ConfigManager.cache
        val trusted = listOfNotNull(AppConfig.baseUrl, config?.agreementBean?.resValue,
            config?.privacyBean?.resValue, config?.hotline?.resValue)
        return trusted.any { Uri.parse(it).host == host }
    }

    companion object {
        private val INSTANCE = WebPermissionManager()

        @JvmStatic
        fun getInstance(): WebPermissionManager = INSTANCE
    }
}
