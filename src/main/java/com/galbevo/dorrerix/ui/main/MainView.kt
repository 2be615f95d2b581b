package com.galbevo.dorrerix.ui.main

import com.galbevo.commonbusiness.entity.MerchantInfo

/** What the main screen shows: the merchant's state and the selected tab. */
interface MainView {
    fun updateMerchantInfo(merchantInfo: MerchantInfo)

    fun selectTab(tabIndex: Int)
}
