package com.app.lepay.adapter

import svip.adapter.MessageAdapter

/** Rows of the activity messages: the same rows as the other message lists. */
class SysMsgAdapter : MessageAdapter(mutableListOf())
