/*
 * Runs RxViewModelTask with each Rx source type against one Screen and one Printer per test. Tasks
 * are made by id on the same screen, so a repeated id reuses the stored run, and each test asserts
 * the exact lines the printer got.
 */
package ru.dalleren.androidarchitecturetest.util.observable

import android.arch.lifecycle.ViewModelStore
import android.arch.lifecycle.ViewModelStoreOwner
import io.reactivex.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RxViewModelTaskTest {
    private val boom = Exception("boom")
    private val printer = Printer<String>()
    private val screen = Screen()
    /**
     * The same id on this screen gives the same stored run; another id, such as "e", gets its own.
     */
    private fun task(id: String = "t") = RxViewModelTask.create(screen, id)
    private fun got(vararg lines: String) = assertEquals(lines.toList(), printer.got)

    // The second task is the screen created again: its stream does not run, and it gets what was stored.
    @Test
    fun observable() {
        task().init(Observable.just("a", "b"), Printer(), true)
        // The shared printer still gets "a" and "b" from the first stream, replayed because
        // collectAll is true, and never "x".
        task().init(Observable.just("x"), printer, true)
        task("e").init(Observable.error(boom), printer)
        got("a", "b", "complete", "error: boom")
    }

    @Test
    fun flowable() {
        task().init(Flowable.just("a", "b"), printer, true)
        got("a", "b", "complete")
    }

    @Test
    fun single() {
        task().init(Single.just("a"), printer)
        task("e").init(Single.error(boom), printer)
        got("a", "error: boom")
    }

    @Test
    fun maybe() {
        task().init(Maybe.just("a"), printer)
        task("e").init(Maybe.empty(), printer)
        got("a", "complete")
    }

    @Test
    fun completable() {
        task().init(Completable.complete(), printer)
        task("e").init(Completable.error(boom), printer)
        got("complete", "error: boom")
    }

    @Test
    fun restart() {
        var disposed = false
        // never() keeps the first run alive, so only the dispose done by restart can set disposed.
        task().init(Observable.never<String>().doOnDispose { disposed = true }, printer)
        task().restart(Single.just("b"), printer)
        got("b")
        assertEquals(true, disposed)
    }

    @Test
    fun ownerWithoutLifecycleRunsAndDeliversNothing() {
        var subscribed = false
        RxViewModelTask.create(ViewModelStoreOwner { ViewModelStore() }, "t")
            .init(Observable.just("a").doOnSubscribe { subscribed = true }, printer)
        // With no LifecycleOwner nothing is observed, so the printer stays empty even though the
        // stream was subscribed.
        got()
        assertEquals(true, subscribed)
    }
}
