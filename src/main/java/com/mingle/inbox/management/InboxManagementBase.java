/*
 * Empty abstract type with no state or behaviour of its own.
 */
package com.mingle.inbox.management;

public abstract class InboxManagementBase {
}
