/*
 * Provides a test screen and a recording observer, then runs one task that sends three strings
 * through a stored view model to that observer. A task created on Screen keeps its model in the
 * screen's store, and Printer records each event as a text line.
 */
package ru.dalleren.androidarchitecturetest.util.observable

import android.arch.lifecycle.*
import io.reactivex.*
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Plays the screen's part: a resumed LifecycleOwner that keeps a ViewModelStore.
class Screen : LifecycleOwner, ViewModelStoreOwner {
    /**
     * Set to RESUMED at once, so observers added on this owner are active without driving
     * lifecycle events.
     */
    private val registry = LifecycleRegistry(this).apply { markState(Lifecycle.State.RESUMED) }
    private val store = ViewModelStore()
    override fun getLifecycle() = registry
    override fun getViewModelStore() = store
}

// Prints and keeps each item, error or completion it gets.
class Printer<T : Any> : Observer<T>, SingleObserver<T>, MaybeObserver<T>, CompletableObserver {
    /**
     * Lines are kept in call order, so tests can compare the whole list.
     */
    val got = ArrayList<String>()
    private fun print(line: String) { got += line; println(line) }
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(t: T) = print("$t")
    override fun onSuccess(t: T) = print("$t")
    override fun onError(e: Throwable) = print("error: ${e.message}")
    override fun onComplete() = print("complete")
}

@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        RxViewModelTask.create(Screen(), "example").init(Observable.just("one", "two", "three"), Printer(), true)
    }
}
