package com.mingle.global.utils.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on Schedulers.computation() and delivers on the main thread.
 */
class ComputationMainTransformer<T>() : BaseTransformer<T>(Schedulers.computation(), AndroidSchedulers.mainThread())
