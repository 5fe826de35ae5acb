package com.mingle.twine.models.eventbus;

/**
 * Asks the reward survey offer to reload.
 */
public class ReloadRewardSurveyEvent {
}
