/*
 * Puts one pair of schedulers onto every RxJava 2 stream type through compose, so one instance
 * serves Observable, Single, Maybe, Completable and Flowable alike. Subscription and upstream work
 * run on subscribeScheduler, and downstream events are handed to observeScheduler. Subclasses only
 * pick the two schedulers.
 */
package com.mingle.global.utils.rx.scheduler

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer

import org.reactivestreams.Publisher

abstract class BaseTransformer<T>(subscribeScheduler: Scheduler, observeScheduler: Scheduler) : ObservableTransformer<T, T>, SingleTransformer<T, T>, MaybeTransformer<T, T>,
    CompletableTransformer, FlowableTransformer<T, T> {

    /**
     * Both fields are set from the constructor and nothing shown reassigns them, so the !! checks
     * in the apply methods hold.
     */
    private var subscribeScheduler: Scheduler? = subscribeScheduler
    private var observeScheduler: Scheduler? = observeScheduler


    /**
     * observeOn affects only the operators and subscriber after it, whereas subscribeOn picks the
     * thread that subscribes upstream wherever it is placed.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.subscribeOn(subscribeScheduler!!)
            .observeOn(observeScheduler!!)
    }

    override fun apply(upstream: Completable): CompletableSource {
        return upstream.subscribeOn(subscribeScheduler!!)
            .observeOn(observeScheduler!!)
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream.subscribeOn(subscribeScheduler!!)
            .observeOn(observeScheduler!!)
    }

    /**
     * For Flowable, observeOn also buffers items with RxJava's default buffer size to honour
     * backpressure.
     */
    override fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream.subscribeOn(subscribeScheduler!!)
            .observeOn(observeScheduler!!)
    }

    override fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.subscribeOn(subscribeScheduler!!)
            .observeOn(observeScheduler!!)
    }
}
