/*
 * Abstract class with no members, used only as a type.
 */
package com.mingle.twine.injection.component;

public abstract class ComponentHolder {
}
