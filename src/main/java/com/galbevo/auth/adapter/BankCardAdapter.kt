package com.galbevo.auth.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbevo.auth.R
import com.galbevo.auth.entity.BankInfo

/** Rows of the card lists: the bank's name and the card number. */
class BankCardAdapter : BaseQuickAdapter<BankInfo, BaseViewHolder>(R.layout.auth_item_bank_card) {

    override fun convert(holder: BaseViewHolder, item: BankInfo) {
        holder.setText(R.id.tvBankName, item.bankName)
        holder.setText(R.id.tvCardNo, item.bankcardNo)
    }
}
