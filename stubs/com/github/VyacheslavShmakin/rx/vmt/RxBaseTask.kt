// Stand-in for the com.github.VyacheslavShmakin.rx.vmt library, which no registry here serves.
package com.github.VyacheslavShmakin.rx.vmt

import android.arch.core.executor.ArchTaskExecutor
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelStoreOwner
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

open class RxBaseTask(owner: ViewModelStoreOwner, id: String) {
    // The owner's store keeps the model under id, so a task made again finds the same run.
    protected val mModel: RxViewModel =
        ViewModelProvider(owner, ViewModelProvider.NewInstanceFactory()).get(id, RxViewModel::class.java)
    protected val lifeCycleOwner: LifecycleOwner? = owner as? LifecycleOwner
}

// init starts a stream only while none has started; restart disposes the run and starts anew.
class RxViewModel : ViewModel() {
    var liveData: RxLiveData<*>? = null
        private set
    private var disposable: Disposable? = null

    fun <T> init(observable: Observable<T>, collectAll: Boolean) { if (liveData == null) restart(observable, collectAll) }
    fun <T> restart(observable: Observable<T>, collectAll: Boolean) =
        start<T>(collectAll) { observable.subscribe(it::onNext, it::onError, it::onComplete) }
    fun <T> init(flowable: Flowable<T>, collectAll: Boolean) = init(flowable.toObservable(), collectAll)
    fun <T> restart(flowable: Flowable<T>, collectAll: Boolean) = restart(flowable.toObservable(), collectAll)
    // A success stores no completion after it, or a late observer would get nothing.
    fun <T> init(maybe: Maybe<T>) { if (liveData == null) restart(maybe) }
    fun <T> restart(maybe: Maybe<T>) = start<T>(false) { maybe.subscribe(it::onNext, it::onError, it::onComplete) }
    fun <T> init(single: Single<T>) = init(single.toMaybe())
    fun <T> restart(single: Single<T>) = restart(single.toMaybe())
    fun init(completable: Completable) = init(completable.toObservable<Any>(), false)
    fun restart(completable: Completable) = restart(completable.toObservable<Any>(), false)

    private fun <T> start(collectAll: Boolean, subscribe: (RxLiveData<T>) -> Disposable) {
        disposable?.dispose()
        val data = RxLiveData<T>(collectAll)
        liveData = data
        disposable = subscribe(data)
    }

    override fun onCleared() { disposable?.dispose() }
}

// An item or success as result, an error, or neither for completion.
class RxResult<T>(val result: T?, val error: Throwable?)

// Takes values from any thread to the main one. With collectAll each observer gets every value in order.
class RxLiveData<T>(private val collectAll: Boolean) : LiveData<RxResult<T>>() {
    private val values = ArrayList<RxResult<T>>()

    fun onNext(item: T) = store(RxResult(item, null))
    fun onError(error: Throwable) = store(RxResult(null, error))
    fun onComplete() = store(RxResult(null, null))

    private fun store(value: RxResult<T>) = ArchTaskExecutor.getInstance().executeOnMainThread {
        if (collectAll) values.add(value)
        setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<RxResult<T>>) {
        if (!collectAll) return super.observe(owner, observer)
        var next = 0
        super.observe(owner, Observer { while (next < values.size) observer.onChanged(values[next++]) })
    }
}
