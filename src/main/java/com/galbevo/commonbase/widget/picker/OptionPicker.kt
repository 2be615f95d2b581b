package com.galbevo.commonbase.widget.picker

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView

/**
 * A two-level picker: two lists side by side. A tap on the first level asks [onFirstPicked] for
 * the second level's items; [confirm] tells the [OnSelectListener] what is picked.
 */
class OptionPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val firstList = ListView(context)
    val secondList = ListView(context)
    private var firstItems: List<Any> = emptyList()
    private var secondItems: List<Any> = emptyList()
    private var listener: OnSelectListener? = null

    /** The text an item shows. */
    var label: (Any) -> String = { it.toString() }
    var onFirstPicked: ((Any) -> Unit)? = null

    init {
        for (list in listOf(firstList, secondList)) {
            list.choiceMode = ListView.CHOICE_MODE_SINGLE
            addView(list, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        firstList.setOnItemClickListener { _, _, position, _ ->
            setSecondItems(emptyList())
            onFirstPicked?.invoke(firstItems[position])
        }
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }

    fun setFirstItems(items: List<Any>) {
        firstItems = items
        firstList.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, items.map(label))
    }

    fun setSecondItems(items: List<Any>) {
        secondItems = items
        secondList.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice, items.map(label))
    }

    /**
     * Tells the listener the picked items; false (and nothing told) while the first level, or
     * with [bothLevels] the second, has none picked.
     */
    fun confirm(bothLevels: Boolean = false): Boolean {
        val first = firstList.checkedItemPosition
        val second = secondList.checkedItemPosition
        if (first == ListView.INVALID_POSITION || bothLevels && second == ListView.INVALID_POSITION) return false
        listener?.onSelect(first, firstItems[first], second, secondItems.getOrNull(second))
        return true
    }
}
