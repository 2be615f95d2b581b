package com.galbevo.dorrerix.ui.merge

import android.os.Bundle
import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.dorrerix.R

/** The merged-settlement page the mine tab opens while merging is on (its plainest form). */
class MergeAccountActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_title_bar)
        setTitleBar(true, "合并入账")
    }
}
