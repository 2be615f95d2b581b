package com.galbevo.commonbase.base

import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** How a page of a list is being loaded. */
enum class LoadMode {
    PulltoRefresh, LoadMore;

    /** Ends the refresh or load-more of [refreshLayout] that this mode started. */
    fun finish(refreshLayout: SmartRefreshLayout?, success: Boolean) {
        when (this) {
            PulltoRefresh -> refreshLayout?.finishRefresh(success)
            LoadMore -> refreshLayout?.finishLoadMore(success)
        }
    }
}
