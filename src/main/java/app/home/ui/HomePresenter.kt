package app.home.ui

import app.module.business.record.ConfigManager
import app.module.business.record.ConfigResult
import app.module.business.record.RequestHelper
import com.galbevo.commonbase.net.RequestHelp
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbusiness.cache.AppCache
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.dorrerix.net.DorreRixNetWork
import io.reactivex.Observable

/** Loads the home tab's data from the server and hands it to the tab, while its view lives. */
class HomePresenter(private val view: BaseHomeFragment) {
    private val api get() = DorreRixNetWork.getDorreRixApi()
    /** The tab filters its lists by the merchant's info: they wait here until its start-up load has answered. */
    private var waitingForMerchant: MutableList<() -> Unit>? = mutableListOf()

    /** The banners and the icons. */
    fun refreshData() = afterMerchant {
        request(api.getBanners(RequestHelp.commonParams())) { view.showBanners(it) }
        request(api.getIcons(RequestHelp.commonParams())) { view.showIcons(it) }
    }

    /** The signed-in merchant's info into the cache, then the lists; the static configuration, then what the tab shows from it. */
    fun loadStartupData() {
        AppCache.getInstance().refreshMerchantInfo {
            val waiting = waitingForMerchant
            waitingForMerchant = null
            if (view.view != null) waiting?.forEach { it() }
        }
        ConfigManager.getConfig(object : ConfigManager.ConfigCallback {
            override fun onResult(config: ConfigResult) = view.loadHomeData()
        })
    }

    fun loadNotices() = afterMerchant {
        request(api.getNotices(RequestHelp.commonParams())) { view.showNotices(it) }
    }

    private fun afterMerchant(load: () -> Unit) {
        waitingForMerchant?.add(load) ?: load()
    }

    private fun <T> request(observable: Observable<ResponseInfo<List<T>>>, show: (List<T>) -> Unit) {
        RequestHelper.request(observable, view.viewLifecycleOwner,
            object : ResponseObserver<ResponseInfo<List<T>>>(view) {
                override fun onNext(t: ResponseInfo<List<T>>) {
                    if (t.isSuccessResult) show(t.data ?: emptyList())
                }
            })
    }
}
