/*
 * Unchecked exception type that adds nothing to RuntimeException.
 */
package com.mingle.global.utils.rx.exceptions;

public class AssertionException extends RuntimeException {

}
