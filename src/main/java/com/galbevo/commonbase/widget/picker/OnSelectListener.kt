package com.galbevo.commonbase.widget.picker

/** Told what an [OptionPicker] picked: the first level's item and the second's (-1 and null when none). */
fun interface OnSelectListener {
    fun onSelect(firstIndex: Int, firstItem: Any?, secondIndex: Int, secondItem: Any?)
}
