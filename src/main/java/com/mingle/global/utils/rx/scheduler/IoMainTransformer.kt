package com.mingle.global.utils.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on Schedulers.io() and delivers on the main thread.
 */
class IoMainTransformer<T>(): BaseTransformer<T>(Schedulers.io(), AndroidSchedulers.mainThread())
