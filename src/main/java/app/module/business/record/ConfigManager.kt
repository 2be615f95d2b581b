package app.module.business.record

import com.galbevo.commonbase.net.RequestHelp
import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbusiness.entity.ResponseInfo
import com.galbevo.dorrerix.net.DorreRixNetWork

/**
 * The server's static configuration. getConfig answers at once from the cache when the
 * configuration has been loaded, else asks the server and answers when it arrives.
 */
object ConfigManager {
    var cache: ConfigResult? = null

    interface ConfigCallback {
        fun onResult(config: ConfigResult)
    }

    @JvmStatic
    fun getConfig(callback: ConfigCallback) {
        cache?.let { return callback.onResult(it) }
        RequestHelper.request(DorreRixNetWork.getDorreRixApi().getStaticConfig(RequestHelp.commonParams()),
            object : ResponseObserver<ResponseInfo<ConfigResult>>() {
                override fun onNext(t: ResponseInfo<ConfigResult>) {
                    val config = t.data
                    if (t.isSuccessResult && config != null) {
                        cache = config
                        callback.onResult(config)
                    }
                }
            })
    }
}
