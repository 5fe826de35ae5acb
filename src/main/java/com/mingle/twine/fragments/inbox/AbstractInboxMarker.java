/*
 * Declares an empty abstract class with no members, fields or behaviour.
 */
package com.mingle.twine.fragments.inbox;

public abstract class AbstractInboxMarker {
}
