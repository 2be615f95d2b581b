/*
 * Runs RxJava requests on the io scheduler and delivers their results on the Android main thread.
 * The second overload also ends the stream when a lifecycle owner is destroyed.
 */
package app.module.business.record

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.galbevo.commonbase.net.ResponseObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs a request on the io thread and delivers its result on the main thread. */
object RequestHelper {

    @JvmStatic
    fun <T> request(observable: Observable<out T>, observer: ResponseObserver<T>) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    /** Bound to [owner]'s lifecycle: the request ends when the owner is destroyed. */
    @JvmStatic
    fun <T> request(observable: Observable<out T>, owner: LifecycleOwner, observer: ResponseObserver<T>) {
        // Emits once on ON_DESTROY. takeUntil then disposes the request and completes the
        // observer, so no result reaches a destroyed screen.
        val destroyed = Observable.create<Unit> { emitter ->
            val watcher = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) emitter.onNext(Unit)
            }
            owner.lifecycle.addObserver(watcher)
            emitter.setCancellable {
                // Removing the lifecycle observer is posted to the main thread, because disposal
                // can happen on another thread and the lifecycle is changed on the main one.
                AndroidSchedulers.mainThread().scheduleDirect { owner.lifecycle.removeObserver(watcher) }
            }
        }
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(destroyed)
            .subscribe(observer)
    }
}
