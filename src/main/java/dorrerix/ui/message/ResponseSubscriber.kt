/*
 * Passes only successful responses to its callback and silently drops errors, so callers react
 * only to success.
 */
package dorrerix.ui.message

import com.galbevo.commonbase.net.ResponseObserver
import com.galbevo.commonbusiness.entity.ResponseInfo

class ResponseSubscriber constructor(private val callback: (t: Any) -> Unit) :
    ResponseObserver<ResponseInfo<*>>() {

    override fun onNext(res: ResponseInfo<*>) {
        if (res.isSuccessResult) callback(res)
    }

    override fun onError(e: Throwable) {
        // Errors are ignored here
    }
}
