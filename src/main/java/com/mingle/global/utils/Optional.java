package com.mingle.global.utils;

import java.util.NoSuchElementException;

/**
 * A value that may be absent, for Rx streams that cannot carry null (java.util.Optional needs
 * API 24).
 */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }
}
