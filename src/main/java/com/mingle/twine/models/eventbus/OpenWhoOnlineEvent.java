package com.mingle.twine.models.eventbus;

/**
 * Asks the main screen to open the Who-online tab.
 */
public class OpenWhoOnlineEvent {
}
