/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.mingle.sticker.widget;

public abstract class AbstractStickerWidget {
}
