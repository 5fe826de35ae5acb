/*
 * Holds a private, fixed array of device model identifiers and declares no methods.
 */
package com.mingle.twine.utils;

public class DevicesHelper {

    private static final String[] deviceModels = new String[]{
            "GT-I9082",
            "GT-I8552",
            "D2533",
            "GT-I8262",
            "LT26i",
            "GT-I9060"
    };
}
