package com.mingle.global.utils.rx;

import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

public final class RetryWhen {

    /**
     * The Long argument is unboxed into a long, so a null duration throws.
     */
    private static final BiFunction<Throwable, Long, ErrorAndDuration> errorAndDurationFactory = ErrorAndDuration::new;

    public static final class Builder {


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
