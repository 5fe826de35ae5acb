/*
 * Declares an abstract base type that has no members or behaviour.
 */
package com.mingle.twine.views.adapters;

public abstract class AdapterBase {
}
