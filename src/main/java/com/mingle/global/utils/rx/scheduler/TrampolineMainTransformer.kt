package com.mingle.global.utils.rx.scheduler

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on Schedulers.trampoline() and delivers on the main thread.
 */
class TrampolineMainTransformer<T>(): BaseTransformer<T>(Schedulers.trampoline(), AndroidSchedulers.mainThread())
