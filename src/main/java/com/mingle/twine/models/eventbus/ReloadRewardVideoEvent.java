package com.mingle.twine.models.eventbus;

/**
 * Asks the reward video offer to reload.
 */
public class ReloadRewardVideoEvent {
}
