package com.mingle.twine.utils.scheduler;

import com.mingle.global.utils.rx.scheduler.ComputationMainTransformer;
import com.mingle.global.utils.rx.scheduler.IoMainTransformer;

import io.reactivex.CompletableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class SchedulerUtils {

    private SchedulerUtils() {
    }

    /**
     * Work runs on the io scheduler and results arrive on the main thread; composes into
     * Single, Maybe, Observable, Flowable and Completable.
     */
    public static <T> IoMainTransformer<T> applySchedulers() {
        return new IoMainTransformer<>();
    }

    /**
     * The same io-to-main transformer, typed for Completable where no element type can be inferred.
     */
    public static CompletableTransformer applyCompletableSchedulers() {
        return new IoMainTransformer<>();
    }

    public static <T> ComputationMainTransformer<T> applyComputationSchedulers() {
        return new ComputationMainTransformer<>();
    }

    public static Scheduler backgroundScheduler() {
        return Schedulers.io();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
