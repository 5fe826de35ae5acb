/*
 * Declares one injection method per fragment that takes view model objects. A FragmentComponent
 * comes from ConfigPersistentComponent.createFragmentComponent with a FragmentModule holding one
 * fragment, so each component serves that single fragment instance. The graph pairs that module,
 * which ties ViewModelProviders to the fragment or its activity, with ViewModelModule's factory
 * binding. Nothing here is created per call; Dagger writes the injected objects into the
 * fragment's @Inject fields when the matching method is called.
 */
package com.mingle.twine.injection.component;

import com.mingle.twine.fragments.EncounterFragment;
import com.mingle.twine.fragments.InboxFragment;
import com.mingle.twine.fragments.MeFragment;
import com.mingle.twine.fragments.MeetFragment;
import com.mingle.twine.fragments.ai.AboutMeGeneratorFragment;
import com.mingle.twine.fragments.ai.IcebreakerGeneratorFragment;
import com.mingle.twine.fragments.feedusers.FeedFilterFragment;
import com.mingle.twine.fragments.feedusers.PeopleILikedFragment;
import com.mingle.twine.fragments.inbox.InboxBlockedUsersFragment;
import com.mingle.twine.fragments.myprofile.EditProfileBasicsFragment;
import com.mingle.twine.fragments.myprofile.EditProfileFragment;
import com.mingle.twine.fragments.myprofile.EditProfileGeneralFragment;
import com.mingle.twine.fragments.myprofile.EditProfileInterestFragment;
import com.mingle.twine.fragments.myprofile.EditProfileLanguageIKnowFragment;
import com.mingle.twine.fragments.myprofile.EditProfileLifestyleFragment;
import com.mingle.twine.fragments.myprofile.EditProfileRelationshipFragment;
import com.mingle.twine.fragments.myprofile.EditProfileReligionFragment;
import com.mingle.twine.fragments.myprofile.EditProfileTagFragment;
import com.mingle.twine.fragments.notification.NotificationsFragment;
import com.mingle.twine.fragments.settings.AccountSettingsFragment;
import com.mingle.twine.fragments.settings.PushNotificationConfigFragment;
import com.mingle.twine.injection.module.FragmentModule;
import com.mingle.twine.injection.module.ViewModelModule;

import dagger.Subcomponent;

/**
 * Injects the ViewModelProvider of one fragment.
 */
@Subcomponent(modules = {FragmentModule.class, ViewModelModule.class})
public interface FragmentComponent {
    // Members injection is resolved by the parameter's declared type, so every fragment class
    // needs its own method; injecting a subclass through another class's method fills only that
    // class's @Inject fields.
    void injectAboutMeGeneratorFragment(AboutMeGeneratorFragment fragment);

    // Account settings, feed filter, notifications and push notification config each have both an
    // activity and a fragment injected; each fragment gets its own graph here, separate from the
    // ActivityComponent its activity uses.
    void injectAccountSettingsFragment(AccountSettingsFragment fragment);

    void injectEditProfileBasicsFragment(EditProfileBasicsFragment fragment);

    void injectEncounterFragment(EncounterFragment fragment);

    // The edit-profile screen and each of its section fragments are listed one by one, since no
    // shared parent type is injected on their behalf.
    void injectEditProfileFragment(EditProfileFragment fragment);

    void injectEditProfileInterestFragment(EditProfileInterestFragment fragment);

    void injectEditProfileGeneralFragment(EditProfileGeneralFragment fragment);

    void injectEditProfileLifestyleFragment(EditProfileLifestyleFragment fragment);

    void injectEditProfileTagFragment(EditProfileTagFragment fragment);

    void injectEditProfileReligionFragment(EditProfileReligionFragment fragment);

    void injectEditProfileRelationshipFragment(EditProfileRelationshipFragment fragment);

    void injectEditProfileLanguageIKnowFragment(EditProfileLanguageIKnowFragment fragment);

    void injectFeedFilterFragment(FeedFilterFragment fragment);

    void injectInboxFragment(InboxFragment fragment);

    void injectInboxBlockedUsersFragment(InboxBlockedUsersFragment fragment);

    void injectMeFragment(MeFragment fragment);

    void injectNotificationsFragment(NotificationsFragment fragment);

    void injectMeetFragment(MeetFragment fragment);

    void injectPeopleILikedFragment(PeopleILikedFragment fragment);

    void injectIcebreakerGeneratorFragment(IcebreakerGeneratorFragment fragment);

    void injectPushNotificationConfigFragment(PushNotificationConfigFragment fragment);
}
