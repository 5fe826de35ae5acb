/*
 * Holds a lazily initialized, raw-typed Function that returns its input.
 */
package com.mingle.global.utils.rx;

import io.reactivex.functions.Function;

public final class Functions {

    private static final class IdentityHolder {
        static final Function identityFunction = value -> value;
    }
}
