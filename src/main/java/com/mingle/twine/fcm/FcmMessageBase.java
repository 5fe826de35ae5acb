/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.mingle.twine.fcm;

public abstract class FcmMessageBase {
}
