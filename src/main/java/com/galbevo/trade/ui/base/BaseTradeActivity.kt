package com.galbevo.trade.ui.base

import com.galbevo.commonbase.base.BaseActivity

/** Base of the trade module's screens. */
open class BaseTradeActivity : BaseActivity()
