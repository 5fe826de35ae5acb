/*
 * Holds no members; final, so it can't be subclassed.
 */
package com.mingle.global.constants;

public final class Constants {
}
