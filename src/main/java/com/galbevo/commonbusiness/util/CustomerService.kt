package com.galbevo.commonbusiness.util

import app.module.business.record.ConfigManager
import app.module.business.record.ConfigResult
import com.alibaba.android.arouter.launcher.ARouter
import com.galbevo.commonbusiness.entity.StaticCommonBean

/** The ways to the merchant's customer service. */
object CustomerService {
    /** Opens the online service page the static config names (its hotline). */
    @JvmStatic
    fun openOnlineService() {
        ConfigManager.getConfig(object : ConfigManager.ConfigCallback {
            override fun onResult(config: ConfigResult) {
                val hotline = config.hotline ?: return
                ARouter.getInstance().build("/business/commonWeb")
                    .withString("path", hotline.resValue).withString("title", hotline.remark).navigation()
            }
        })
    }

    /** Opens the page a config bean names (a banner's target): its value, titled with its name. */
    @JvmStatic
    fun navigate(bean: StaticCommonBean) {
        ARouter.getInstance().build("/business/commonWeb")
            .withString("path", bean.resValue).withString("title", bean.resName).navigation()
    }
}
