/*
 * Holds Consumer instances in nested holders, each built only when its holder class is first used.
 * One closes a Closeable, one ignores its value, and one prints it.
 */
package com.mingle.global.utils.rx;

import io.reactivex.functions.Consumer;

import java.util.Objects;

import java.io.Closeable;
import java.io.PrintStream;

public final class Consumers {

    private static final class CloseHolder {
        static final Consumer<Closeable> closeAction = Closeable::close;
    }

    private static final class DoNothingHolder {
        static final Consumer doNothingAction = value -> {};
    }

    private static final class PrintlnHolder {
        static final Consumer printlnAction;
        static {
            // System.out is read once, when the holder initializes.
            final PrintStream out = System.out;
            Objects.requireNonNull(out);
            printlnAction = value -> out.println(value);
        }
    }
}
