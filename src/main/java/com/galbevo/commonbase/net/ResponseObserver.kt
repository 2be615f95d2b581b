package com.galbevo.commonbase.net

import com.galbevo.commonbase.base.BaseActivity
import com.galbevo.commonbase.base.BaseFragment
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * The message of a failed request. At file level, not in a companion object: a bare `this` in an
 * `object : ResponseObserver<T>(this)` would otherwise be that companion, not the screen.
 */
const val NETWORK_ERROR = "网络异常，请稍后重试"

/**
 * Observer of one request. With an owner (a BaseActivity or BaseFragment) it shows the owner's
 * loading while the request runs and reports a failed request through the owner.
 */
abstract class ResponseObserver<T> @JvmOverloads constructor(private val owner: Any? = null) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
        when (owner) {
            is BaseActivity -> owner.showLoading()
            is BaseFragment -> owner.showLoading()
        }
    }

    override fun onError(e: Throwable) {
        hideLoading()
        when (owner) {
            is BaseActivity -> owner.showToast(NETWORK_ERROR)
            is BaseFragment -> owner.showToast(NETWORK_ERROR)
        }
    }

    override fun onComplete() {
        hideLoading()
    }

    private fun hideLoading() {
        when (owner) {
            is BaseActivity -> owner.hideLoading()
            is BaseFragment -> owner.hideLoading()
        }
    }
}
