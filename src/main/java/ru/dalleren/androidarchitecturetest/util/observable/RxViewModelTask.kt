/*
 * Runs RxJava sources (Observable, Flowable, Single, Maybe, Completable) through an RxBaseTask so
 * that their results reach the caller through the task's live data rather than a direct
 * subscription. Each public init or restart hands the source to mModel first, then attaches the
 * given RxJava observer to mModel.liveData through the observeLiveData overload that matches the
 * observer type. Each delivered item is turned into onError, onNext or onSuccess, or onComplete,
 * with an error taking priority over a result.
 */
package ru.dalleren.androidarchitecturetest.util.observable

import android.arch.lifecycle.ViewModelStoreOwner
import android.support.annotation.NonNull
import android.support.annotation.Nullable

import com.github.VyacheslavShmakin.rx.vmt.RxBaseTask
import com.github.VyacheslavShmakin.rx.vmt.RxLiveData

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleObserver

class RxViewModelTask
/**
 * The constructor is private, so instances come only from create.
 */
private constructor(@NonNull owner: ViewModelStoreOwner, @NonNull id: String):
    RxBaseTask(owner, id)
{

    companion object {
        /**
         * Lets Java callers write RxViewModelTask.create(owner, id) without going through
         * Companion.
         */
        @JvmStatic
        fun create(@NonNull owner: ViewModelStoreOwner,
                   @NonNull id: String): RxViewModelTask =
            RxViewModelTask(owner, id)
    }

    // Generates a Java overload without collectAll, which then passes false to mModel.init.
    @JvmOverloads
    fun <T> init(@NonNull observable: Observable<T>,
          @NonNull observer: Observer<T>, collectAll: Boolean = false) {

        mModel.init(observable, collectAll)
        observeLiveData(lifeCycleOwner, observer)
    }

    @JvmOverloads
    fun <T> restart(@NonNull observable: Observable<T>,
             @NonNull observer: Observer<T>, collectAll: Boolean = false) {

        // Attaches the observer again after the model restarts.
        mModel.restart(observable, collectAll)
        observeLiveData(lifeCycleOwner, observer)
    }

    // The cast to RxLiveData<T> is unchecked because of erasure, so a mismatched T only fails
    // where a result is used as T.
    @Suppress("UNCHECKED_CAST")
    private fun <T> observeLiveData(@Nullable owner: android.arch.lifecycle.LifecycleOwner?,
                                    @NonNull observer: Observer<T>) {

        // With no lifecycle owner, the source is still given to the model, but no observer is
        // attached, so the caller gets no callbacks.
        if (owner == null) {
            return
        }

        (mModel.liveData as RxLiveData<T>?)!!.observe(owner, android.arch.lifecycle.Observer {
            // An item with an error yields onError even if it also has a result; an item with
            // neither yields onComplete.
            if (it!!.error != null) {
                observer.onError(it.error!!)
            } else if (it.result != null) {
                observer.onNext(it.result)
            } else {
                observer.onComplete()
            }
        })
    }

    fun <T> init(@NonNull single: Single<T>, @NonNull observer: SingleObserver<T>) {
        mModel.init(single)
        observeLiveData(lifeCycleOwner, observer)
    }

    fun <T> restart(@NonNull single: Single<T>, @NonNull observer: SingleObserver<T>) {
        mModel.restart(single)
        observeLiveData(lifeCycleOwner, observer)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> observeLiveData(@Nullable owner: android.arch.lifecycle.LifecycleOwner?,
                                    @NonNull observer: SingleObserver<T>) {
        if (owner == null) {
            return
        }

        (mModel.liveData as RxLiveData<T>?)!!.observe(owner, android.arch.lifecycle.Observer {
            // Single has no completion signal, so an item with neither an error nor a result
            // produces no call.
            if (it!!.error != null) {
                observer.onError(it.error!!)
            } else if (it.result != null) {
                observer.onSuccess(it.result)
            }
        })
    }

    @JvmOverloads
    fun <T> init(@NonNull flowable: Flowable<T>,
                 @NonNull observer: Observer<T>, collectAll: Boolean = false) {

        // A Flowable is reported through the same Observer overload, so its items arrive via
        // onNext.
        mModel.init(flowable, collectAll)
        observeLiveData(lifeCycleOwner, observer)
    }

    @JvmOverloads
    fun <T> restart(@NonNull flowable: Flowable<T>,
                    @NonNull observer: Observer<T>, collectAll: Boolean = false) {

        mModel.restart(flowable, collectAll)
        observeLiveData(lifeCycleOwner, observer)
    }

    // Unlike the Observable and Flowable forms, this overload takes no collectAll flag.
    fun <T> init(@NonNull maybe: Maybe<T>, @NonNull observer: MaybeObserver<T>) {
        mModel.init(maybe)
        observeLiveData(lifeCycleOwner, observer)
    }

    fun <T> restart(@NonNull maybe: Maybe<T>, @NonNull observer: MaybeObserver<T>) {
        mModel.restart(maybe)
        observeLiveData(lifeCycleOwner, observer)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> observeLiveData(@Nullable owner: android.arch.lifecycle.LifecycleOwner?,
                                    @NonNull observer: MaybeObserver<T>) {

        if (owner == null) {
            return
        }

        (mModel.liveData as RxLiveData<T>?)!!.observe(owner, android.arch.lifecycle.Observer {
            // An item without a result is reported as an empty Maybe through onComplete.
            if (it!!.error != null) {
                observer.onError(it.error!!)
            } else if (it.result != null) {
                observer.onSuccess(it.result)
            } else {
                observer.onComplete()
            }
        })
    }

    fun init(@NonNull completable: Completable, @NonNull observer: CompletableObserver) {
        mModel.init(completable)
        observeLiveData(lifeCycleOwner, observer)
    }

    fun restart(@NonNull completable: Completable, @NonNull observer: CompletableObserver) {
        mModel.restart(completable)
        observeLiveData(lifeCycleOwner, observer)
    }

    private fun observeLiveData(@Nullable owner: android.arch.lifecycle.LifecycleOwner?,
                                @NonNull observer: CompletableObserver) {

        if (owner == null) {
            return
        }

        // No cast is needed here, since only the error field is read; any item without an error
        // counts as completion.
        mModel.liveData!!.observe(owner, android.arch.lifecycle.Observer {
            if (it!!.error != null) {
                observer.onError(it.error!!)
            } else {
                observer.onComplete()
            }
        })
    }

}
