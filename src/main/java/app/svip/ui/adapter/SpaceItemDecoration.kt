package app.svip.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** [space] px before each item from position [from] on: the gap between a row's items. */
class SpaceItemDecoration(private val space: Int, private val from: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) >= from) outRect.left = space
    }
}
