package com.mingle.global.utils;

import java.util.Arrays;

/**
 * Helpers for int arrays of ids; a null array is treated as empty.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static boolean contains(int[] array, int value) {
        if (array == null) {
            return false;
        }
        for (int item : array) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new array with the value added at the end.
     */
    public static int[] append(int[] array, int value) {
        if (array == null) {
            return new int[] {value};
        }
        int[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    /**
     * Returns a new array without any occurrence of the value.
     */
    public static int[] remove(int[] array, int value) {
        if (array == null) {
            return new int[0];
        }
        int[] result = new int[array.length];
        int count = 0;
        for (int item : array) {
            if (item != value) {
                result[count++] = item;
            }
        }
        return Arrays.copyOf(result, count);
    }
}
