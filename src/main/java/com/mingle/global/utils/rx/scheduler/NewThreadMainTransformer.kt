package com.mingle.global.utils.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on Schedulers.newThread() and delivers on the main thread.
 */
class NewThreadMainTransformer<T>(): BaseTransformer<T>(Schedulers.newThread(), AndroidSchedulers.mainThread())
