package com.mingle.twine.models.eventbus;

/**
 * Asks the main screen to open the Meet tab.
 */
public class OpenMeetEvent {
}
