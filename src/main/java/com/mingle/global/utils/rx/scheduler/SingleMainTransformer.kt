package com.mingle.global.utils.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on Schedulers.single() and delivers on the main thread.
 */
class SingleMainTransformer<T>() : BaseTransformer<T>(Schedulers.single(), AndroidSchedulers.mainThread())
