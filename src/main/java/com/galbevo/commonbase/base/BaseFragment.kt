package com.galbevo.commonbase.base

import androidx.fragment.app.Fragment
import com.galbevo.commonbase.util.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** Base of the app's fragments: loading and toasts through the host screen. */
open class BaseFragment : Fragment() {

    @JvmOverloads
    fun showLoading(msg: String? = null) {
        (activity as? BaseActivity)?.showLoading(msg)
    }

    fun hideLoading() {
        (activity as? BaseActivity)?.hideLoading()
    }

    fun showToast(msg: String?) = ToastUtils.show(msg)

    fun closePage() {
        activity?.finish()
    }

    fun finishLoad(mode: LoadMode, success: Boolean, refreshLayout: SmartRefreshLayout?) =
        mode.finish(refreshLayout, success)
}
