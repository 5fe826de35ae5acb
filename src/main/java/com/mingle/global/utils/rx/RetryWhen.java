package com.mingle.global.utils.rx;

import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public final class RetryWhen {

    /**
     * The Long argument is unboxed into a long, so a null duration throws.
     */
    private static final BiFunction<Throwable, Long, ErrorAndDuration> errorAndDurationFactory = ErrorAndDuration::new;

    /**
     * Marks the end of the delays: the error that meets it is passed on instead of retried.
     */
    private static final long NO_MORE_DELAYS = -1;

    /**
     * Retries only errors that are instances of one of the given classes; others are passed on.
     */
    @SafeVarargs
    public static Builder forErrors(Class<? extends Throwable>... errorClasses) {
        return new Builder(Arrays.asList(errorClasses));
    }

    public static final class Builder {

        private final List<Class<? extends Throwable>> errorClasses;
        private long maxRetries = Long.MAX_VALUE;
        private long delayMillis;

        private Builder(List<Class<? extends Throwable>> errorClasses) {
            this.errorClasses = errorClasses;
        }

        public Builder maxRetries(long maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder delay(long delay, TimeUnit unit) {
            this.delayMillis = unit.toMillis(delay);
            return this;
        }

        /**
         * For Flowable.retryWhen: each error is paired with the next delay; after maxRetries
         * delays, or for an error of another class, the error ends the stream.
         */
        public Function<Flowable<? extends Throwable>, Publisher<Object>> build() {
            Flowable<Long> delays = Flowable.just(delayMillis).repeat(maxRetries)
                    .concatWith(Flowable.just(NO_MORE_DELAYS));
            return errors -> errors.zipWith(delays, errorAndDurationFactory)
                    .<Object>flatMap(errorAndDuration -> {
                        if (errorAndDuration.duration == NO_MORE_DELAYS || !isRetried(errorAndDuration.error)) {
                            return Flowable.error(errorAndDuration.error);
                        }
                        return Flowable.timer(errorAndDuration.duration, TimeUnit.MILLISECONDS);
                    });
        }

        private boolean isRetried(Throwable error) {
            for (Class<? extends Throwable> errorClass : errorClasses) {
                if (errorClass.isInstance(error)) {
                    return true;
                }
            }
            return false;
        }


        private static class ToLongHolder {

            /**
             * A null Integer maps to null instead of failing on unboxing.
             */
            static final Function toLongFunction = (Function<Integer, Long>) data -> {
                if (data == null)
                    return null;

                return data.longValue();
            };
        }

    }

    /**
     * Pairs a throwable with a duration. Both fields are fixed at construction.
     */
    public static final class ErrorAndDuration {
        public ErrorAndDuration(Throwable error, long duration) {
            this.error = error;
            this.duration = duration;
        }

        private final Throwable error;
        private final long duration;
    }

}
