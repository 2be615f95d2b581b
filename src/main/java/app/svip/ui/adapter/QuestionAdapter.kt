/*
 * Binds each question item into the item_question row layout, filling in its question and its
 * answer.
 */
package app.svip.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galbevo.dorrerix.R
import com.galbevo.dorrerix.entity.QuestionListBean

/** The common questions about SVIP, each with its answer. */
class QuestionAdapter : BaseQuickAdapter<QuestionListBean, BaseViewHolder>(R.layout.item_question) {
    override fun convert(holder: BaseViewHolder, item: QuestionListBean) {
        // setText returns the holder, so both text fields are set in one chain.
        holder.setText(R.id.tvQuestion, item.question).setText(R.id.tvAnswer, item.answer)
    }
}
