/*
 * Final unchecked exception type that adds no members to RuntimeException.
 */
package com.mingle.global.utils.rx.exceptions;

public final class ThrowingException extends RuntimeException {
}
