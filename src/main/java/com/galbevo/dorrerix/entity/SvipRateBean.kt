package com.galbevo.dorrerix.entity

import com.galbevo.trade.entity.RateConfig

/** An SVIP plan's rate table (read as getRateConfig()). */
class SvipRateBean(private val rateConfig: RateConfig? = null) {
    fun getRateConfig(): RateConfig? = rateConfig
}
