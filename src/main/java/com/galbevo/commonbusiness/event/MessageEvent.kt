package com.galbevo.commonbusiness.event

/** An app-wide EventBus event: what happened ([type]) and what goes with it. */
class MessageEvent @JvmOverloads constructor(val type: Int, val data: Any? = null)
