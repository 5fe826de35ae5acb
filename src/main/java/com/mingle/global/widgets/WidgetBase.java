/*
 * Empty abstract base type with no members.
 */
package com.mingle.global.widgets;

public abstract class WidgetBase {
}
