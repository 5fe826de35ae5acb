/*
 * Declares one injection method per activity that takes a ViewModelProvider, so each activity's
 * fields are filled from a graph built on its own ActivityModule.
 */
package com.mingle.twine.injection.component;

import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity;
import com.mingle.twine.injection.module.ActivityModule;
import com.mingle.twine.injection.module.ViewModelModule;

import dagger.Subcomponent;

/**
 * Injects the ViewModelProvider of one activity.
 */
@Subcomponent(modules = {ActivityModule.class, ViewModelModule.class})
public interface ActivityComponent {
    // Dagger resolves members injection by the declared parameter type, so each activity class
    // needs its own method here; passing a subclass would fill only the fields of the declared
    // class.
    void injectDailySetOfLikeActivity(DailySetOfLikeActivity activity);

    void injectNotificationsActivity(NotificationsActivity activity);

    void injectAccountSettingsActivity(AccountSettingsActivity activity);

    void injectFeedFilterActivity(FeedFilterActivity activity);

    void injectPushNotificationConfigActivity(PushNotificationConfigActivity activity);
}
