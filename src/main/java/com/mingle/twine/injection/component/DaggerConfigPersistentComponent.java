/*
 * Wires view models into activities and fragments through a three-level Dagger component chain.
 * Callers build the outer component from an AppComponent, ask it for an activity or fragment
 * sub-component with a module, then call one of that sub-component's inject methods with the
 * screen object. The outer component shares two providers, one for the Application and one for the
 * UserRepository, and both go back to the AppComponent on every get(). Each sub-component keeps
 * its own 23 view-model providers built on those two. Every inject call packs them into a
 * class-keyed map, wraps it in a ViewModelFactory and gives the screen a ViewModelProvider made by
 * its module.
 */
package com.mingle.twine.injection.component;

import android.app.Application;

import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;
import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity;
import com.mingle.twine.activities.feedusers.DailySetOfLikeActivity_MembersInjector;
import com.mingle.twine.activities.feedusers.FeedFilterActivity;
import com.mingle.twine.activities.feedusers.FeedFilterActivity_MembersInjector;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.notification.NotificationsActivity_MembersInjector;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity_MembersInjector;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity_MembersInjector;
import com.mingle.twine.base.viewmodels.ViewModelFactory;
import com.mingle.twine.fragments.EncounterFragment;
import com.mingle.twine.fragments.EncounterFragment_MembersInjector;
import com.mingle.twine.fragments.InboxFragment;
import com.mingle.twine.fragments.InboxFragment_MembersInjector;
import com.mingle.twine.fragments.MeFragment;
import com.mingle.twine.fragments.MeFragment_MembersInjector;
import com.mingle.twine.fragments.MeetFragment;
import com.mingle.twine.fragments.MeetFragment_MembersInjector;
import com.mingle.twine.fragments.ai.AboutMeGeneratorFragment;
import com.mingle.twine.fragments.ai.AboutMeGeneratorFragment_MembersInjector;
import com.mingle.twine.fragments.ai.IcebreakerGeneratorFragment;
import com.mingle.twine.fragments.ai.IcebreakerGeneratorFragment_MembersInjector;
import com.mingle.twine.fragments.feedusers.FeedFilterFragment;
import com.mingle.twine.fragments.feedusers.FeedFilterFragment_MembersInjector;
import com.mingle.twine.fragments.feedusers.PeopleILikedFragment;
import com.mingle.twine.fragments.feedusers.PeopleILikedFragment_MembersInjector;
import com.mingle.twine.fragments.inbox.InboxBlockedUsersFragment;
import com.mingle.twine.fragments.inbox.InboxBlockedUsersFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileBasicsFragment;
import com.mingle.twine.fragments.myprofile.EditProfileBasicsFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileFragment;
import com.mingle.twine.fragments.myprofile.EditProfileFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileGeneralFragment;
import com.mingle.twine.fragments.myprofile.EditProfileGeneralFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileInterestFragment;
import com.mingle.twine.fragments.myprofile.EditProfileInterestFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileLanguageIKnowFragment;
import com.mingle.twine.fragments.myprofile.EditProfileLanguageIKnowFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileLifestyleFragment;
import com.mingle.twine.fragments.myprofile.EditProfileLifestyleFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileRelationshipFragment;
import com.mingle.twine.fragments.myprofile.EditProfileRelationshipFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileReligionFragment;
import com.mingle.twine.fragments.myprofile.EditProfileReligionFragment_MembersInjector;
import com.mingle.twine.fragments.myprofile.EditProfileTagFragment;
import com.mingle.twine.fragments.myprofile.EditProfileTagFragment_MembersInjector;
import com.mingle.twine.fragments.notification.NotificationsFragment;
import com.mingle.twine.fragments.notification.NotificationsFragment_MembersInjector;
import com.mingle.twine.fragments.settings.AccountSettingsFragment;
import com.mingle.twine.fragments.settings.AccountSettingsFragment_MembersInjector;
import com.mingle.twine.fragments.settings.PushNotificationConfigFragment;
import com.mingle.twine.fragments.settings.PushNotificationConfigFragment_MembersInjector;
import com.mingle.twine.injection.module.ActivityModule;
import com.mingle.twine.injection.module.ActivityModule_ProvidesViewModelProvidersFactory;
import com.mingle.twine.injection.module.FragmentModule;
import com.mingle.twine.injection.module.FragmentModule_ProvidesActivityViewModelProviderFactory;
import com.mingle.twine.injection.module.FragmentModule_ProvidesFragmentViewModelProviderFactory;
import com.mingle.twine.repository.UserRepository;
import com.mingle.twine.viewmodels.AccountSettingsViewModel;
import com.mingle.twine.viewmodels.AccountSettingsViewModel_Factory;
import com.mingle.twine.viewmodels.DailySetOfLikeViewModel;
import com.mingle.twine.viewmodels.DailySetOfLikeViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileBasicsViewModel;
import com.mingle.twine.viewmodels.EditProfileBasicsViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileGeneralViewModel;
import com.mingle.twine.viewmodels.EditProfileGeneralViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileInterestViewModel;
import com.mingle.twine.viewmodels.EditProfileInterestViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileLanguagesIKnowViewModel;
import com.mingle.twine.viewmodels.EditProfileLanguagesIKnowViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileLifestyleViewModel;
import com.mingle.twine.viewmodels.EditProfileLifestyleViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileRelationshipViewModel;
import com.mingle.twine.viewmodels.EditProfileRelationshipViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileReligionViewModel;
import com.mingle.twine.viewmodels.EditProfileReligionViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileTagViewModel;
import com.mingle.twine.viewmodels.EditProfileTagViewModel_Factory;
import com.mingle.twine.viewmodels.EditProfileViewModel;
import com.mingle.twine.viewmodels.EditProfileViewModel_Factory;
import com.mingle.twine.viewmodels.EncounterViewModel;
import com.mingle.twine.viewmodels.EncounterViewModel_Factory;
import com.mingle.twine.viewmodels.FeedFilterViewModel;
import com.mingle.twine.viewmodels.FeedFilterViewModel_Factory;
import com.mingle.twine.viewmodels.InboxBlockedUsersViewModel;
import com.mingle.twine.viewmodels.InboxBlockedUsersViewModel_Factory;
import com.mingle.twine.viewmodels.InboxViewModel;
import com.mingle.twine.viewmodels.InboxViewModel_Factory;
import com.mingle.twine.viewmodels.MeViewModel;
import com.mingle.twine.viewmodels.MeViewModel_Factory;
import com.mingle.twine.viewmodels.MeetViewModel;
import com.mingle.twine.viewmodels.MeetViewModel_Factory;
import com.mingle.twine.viewmodels.NotificationsViewModel;
import com.mingle.twine.viewmodels.NotificationsViewModel_Factory;
import com.mingle.twine.viewmodels.PeopleILikedViewModel;
import com.mingle.twine.viewmodels.PeopleILikedViewModel_Factory;
import com.mingle.twine.viewmodels.PushNotificationConfigViewModel;
import com.mingle.twine.viewmodels.PushNotificationConfigViewModel_Factory;
import com.mingle.twine.viewmodels.SetPasswordViewModel;
import com.mingle.twine.viewmodels.SetPasswordViewModel_Factory;
import com.mingle.twine.viewmodels.ai.AboutMeGeneratorViewModel;
import com.mingle.twine.viewmodels.ai.AboutMeGeneratorViewModel_Factory;
import com.mingle.twine.viewmodels.ai.IcebreakerGeneratorViewModel;
import com.mingle.twine.viewmodels.ai.IcebreakerGeneratorViewModel_Factory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

/**
 * Entry point for the outer component, with no state or instances of its own: only the static
 * builder() and the nested implementation classes. The unchecked and rawtypes warnings are
 * silenced because both viewModelMap methods return a raw Map that goes straight into the
 * ViewModelFactory constructor.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerConfigPersistentComponent {
  // Starts the required call order: builder(), then setAppComponent, then build(). Each call
  // returns a new Builder, so two callers never share a half-configured one.
  public static Builder builder() {
    return new Builder();
  }

  // Collects the single dependency the outer component needs. The private constructor leaves
  // builder() as the only way to obtain one.
  public static final class Builder {
    /**
     * Stays null until setAppComponent succeeds. build() checks it, so forgetting the setter fails
     * when the component is built rather than later, during an injection.
     */
    private AppComponent appComponent;

    private Builder() {
    }

    public Builder setAppComponent(AppComponent appComponent) {
      // A null argument throws NullPointerException here, so the field only ever holds a real
      // component. Calling the setter twice keeps the last value, and returning this lets the
      // chain continue straight into build().
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public ConfigPersistentComponent build() {
      // Throws IllegalStateException naming AppComponent when the setter was never called, before
      // any provider object is created.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      // Each build() makes a new, independent outer component. The Builder keeps its AppComponent,
      // so a second build() yields a second outer component over the same app component, with its
      // own provider objects.
      return new ConfigPersistentComponentImpl(appComponent);
    }
  }

  // Activity-level sub-component that holds its module and its own 23 view-model providers, and
  // injects a ViewModelProvider into five activity types. The only objects it shares with other
  // sub-components are the parent's Application and UserRepository providers.
  private static final class ActivityComponentImpl implements ActivityComponent {
    /**
     * Parent reference used to reach applicationProvider and userRepositoryProvider while
     * initialize runs. As a nested class it can read those private fields directly.
     */
    private final ConfigPersistentComponentImpl configPersistentComponentImpl;

    /**
     * Kept for the life of the sub-component because every injection passes it, together with a
     * new factory, to the module's provider method.
     */
    private final ActivityModule activityModule;

    private final ActivityComponentImpl activityComponentImpl = this;

    /**
     * Each Provider field below is assigned exactly once in initialize and never replaced. None is
     * wrapped in a caching provider, so every get() on one asks its view-model factory again.
     */
    private Provider<MeetViewModel> meetViewModelProvider;

    private Provider<EncounterViewModel> encounterViewModelProvider;

    private Provider<InboxViewModel> inboxViewModelProvider;

    private Provider<MeViewModel> meViewModelProvider;

    private Provider<FeedFilterViewModel> feedFilterViewModelProvider;

    private Provider<PushNotificationConfigViewModel> pushNotificationConfigViewModelProvider;

    private Provider<InboxBlockedUsersViewModel> inboxBlockedUsersViewModelProvider;

    private Provider<NotificationsViewModel> notificationsViewModelProvider;

    private Provider<AccountSettingsViewModel> accountSettingsViewModelProvider;

    private Provider<EditProfileViewModel> editProfileViewModelProvider;

    private Provider<EditProfileGeneralViewModel> editProfileGeneralViewModelProvider;

    private Provider<EditProfileRelationshipViewModel> editProfileRelationshipViewModelProvider;

    private Provider<EditProfileTagViewModel> editProfileTagViewModelProvider;

    private Provider<EditProfileInterestViewModel> editProfileInterestViewModelProvider;

    private Provider<EditProfileBasicsViewModel> editProfileBasicsViewModelProvider;

    private Provider<EditProfileReligionViewModel> editProfileReligionViewModelProvider;

    private Provider<EditProfileLanguagesIKnowViewModel> editProfileLanguagesIKnowViewModelProvider;

    private Provider<EditProfileLifestyleViewModel> editProfileLifestyleViewModelProvider;

    private Provider<SetPasswordViewModel> setPasswordViewModelProvider;

    private Provider<PeopleILikedViewModel> peopleILikedViewModelProvider;

    private Provider<DailySetOfLikeViewModel> dailySetOfLikeViewModelProvider;

    private Provider<AboutMeGeneratorViewModel> aboutMeGeneratorViewModelProvider;

    private Provider<IcebreakerGeneratorViewModel> icebreakerGeneratorViewModelProvider;

    /**
     * Instances come only from ConfigPersistentComponentImpl.createActivityComponent, which has
     * already rejected a null module.
     */
    private ActivityComponentImpl(ConfigPersistentComponentImpl configPersistentComponentImpl,
        ActivityModule activityModuleParam) {
      this.configPersistentComponentImpl = configPersistentComponentImpl;
      this.activityModule = activityModuleParam;
      // Must run after the parent is assigned, because every factory call in initialize reads the
      // parent's provider fields. Calling it first would throw NullPointerException. It also has
      // to finish before any inject method runs, since viewModelMap puts these fields into an
      // ImmutableMap, and that map rejects null values.
      initialize(activityModuleParam);

    }

    /**
     * Builds one provider per view model. Each factory receives the parent's provider objects
     * rather than their values, so the Application and UserRepository are fetched from the app
     * component only when a view model is actually created, not during this method.
     */
    private void initialize(final ActivityModule activityModuleParam) {
      // Nineteen of the 23 factories take both the Application provider and the UserRepository
      // provider, in that order. The argument order has to match each factory's create signature.
      this.meetViewModelProvider = MeetViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.encounterViewModelProvider = EncounterViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      // InboxViewModel is one of four view models built from the Application provider alone. The
      // others are NotificationsViewModel, SetPasswordViewModel and PeopleILikedViewModel, and
      // none of the four touches the UserRepository provider.
      this.inboxViewModelProvider = InboxViewModel_Factory.create(configPersistentComponentImpl.applicationProvider);
      this.meViewModelProvider = MeViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.feedFilterViewModelProvider = FeedFilterViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.pushNotificationConfigViewModelProvider = PushNotificationConfigViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.inboxBlockedUsersViewModelProvider = InboxBlockedUsersViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.notificationsViewModelProvider = NotificationsViewModel_Factory.create(configPersistentComponentImpl.applicationProvider);
      this.accountSettingsViewModelProvider = AccountSettingsViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileViewModelProvider = EditProfileViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileGeneralViewModelProvider = EditProfileGeneralViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileRelationshipViewModelProvider = EditProfileRelationshipViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileTagViewModelProvider = EditProfileTagViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileInterestViewModelProvider = EditProfileInterestViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileBasicsViewModelProvider = EditProfileBasicsViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileReligionViewModelProvider = EditProfileReligionViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileLanguagesIKnowViewModelProvider = EditProfileLanguagesIKnowViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileLifestyleViewModelProvider = EditProfileLifestyleViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.setPasswordViewModelProvider = SetPasswordViewModel_Factory.create(configPersistentComponentImpl.applicationProvider);
      this.peopleILikedViewModelProvider = PeopleILikedViewModel_Factory.create(configPersistentComponentImpl.applicationProvider);
      this.dailySetOfLikeViewModelProvider = DailySetOfLikeViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.aboutMeGeneratorViewModelProvider = AboutMeGeneratorViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.icebreakerGeneratorViewModelProvider = IcebreakerGeneratorViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
    }

    /**
     * Sets the activity's ViewModelProvider member through its members injector and returns the
     * same instance. Trace for a FeedFilterActivity: injectFeedFilterActivity, then this pattern,
     * then viewModelProvider(), then viewModelFactory(), then viewModelMap() with its 23 entries.
     * A new map and a new factory are made on every call, even when the same activity is injected
     * twice.
     */
    private DailySetOfLikeActivity injectDailySetOfLikeActivityMembers(DailySetOfLikeActivity instance) {
      DailySetOfLikeActivity_MembersInjector.injectViewModelProvider(instance, viewModelProvider());
      return instance;
    }

    /**
     * Same pattern as the injector above. All five activity injectors go through
     * viewModelProvider(), because this sub-component offers only one kind of provider.
     */
    private NotificationsActivity injectNotificationsActivityMembers(NotificationsActivity instance) {
      NotificationsActivity_MembersInjector.injectViewModelProvider(instance, viewModelProvider());
      return instance;
    }

    private AccountSettingsActivity injectAccountSettingsActivityMembers(AccountSettingsActivity instance) {
      AccountSettingsActivity_MembersInjector.injectViewModelProvider(instance, viewModelProvider());
      return instance;
    }

    private FeedFilterActivity injectFeedFilterActivityMembers(FeedFilterActivity instance) {
      FeedFilterActivity_MembersInjector.injectViewModelProvider(instance, viewModelProvider());
      return instance;
    }

    private PushNotificationConfigActivity injectPushNotificationConfigActivityMembers(PushNotificationConfigActivity instance) {
      PushNotificationConfigActivity_MembersInjector.injectViewModelProvider(instance, viewModelProvider());
      return instance;
    }

    /**
     * Returns a new immutable map on each call, pairing every view-model class with the provider
     * field assigned in initialize. The raw Map type hides the key and value types. A mismatched
     * pair, such as MeViewModel.class with meetViewModelProvider, would still compile, so each put
     * has to keep the class and the provider in step.
     */
    private Map viewModelMap() {
      // The expected size 23 equals the number of put calls and only presizes the builder. Adding
      // a view model needs a field, a line in initialize and a put here, plus the same three
      // changes in FragmentComponentImpl. Putting one class twice makes build() throw
      // IllegalArgumentException.
      return ImmutableMap.builderWithExpectedSize(23)
          .put(MeetViewModel.class, meetViewModelProvider)
          .put(EncounterViewModel.class, encounterViewModelProvider)
          .put(InboxViewModel.class, inboxViewModelProvider)
          .put(MeViewModel.class, meViewModelProvider)
          .put(FeedFilterViewModel.class, feedFilterViewModelProvider)
          .put(PushNotificationConfigViewModel.class, pushNotificationConfigViewModelProvider)
          .put(InboxBlockedUsersViewModel.class, inboxBlockedUsersViewModelProvider)
          .put(NotificationsViewModel.class, notificationsViewModelProvider)
          .put(AccountSettingsViewModel.class, accountSettingsViewModelProvider)
          .put(EditProfileViewModel.class, editProfileViewModelProvider)
          .put(EditProfileGeneralViewModel.class, editProfileGeneralViewModelProvider)
          .put(EditProfileRelationshipViewModel.class, editProfileRelationshipViewModelProvider)
          .put(EditProfileTagViewModel.class, editProfileTagViewModelProvider)
          .put(EditProfileInterestViewModel.class, editProfileInterestViewModelProvider)
          .put(EditProfileBasicsViewModel.class, editProfileBasicsViewModelProvider)
          .put(EditProfileReligionViewModel.class, editProfileReligionViewModelProvider)
          .put(EditProfileLanguagesIKnowViewModel.class, editProfileLanguagesIKnowViewModelProvider)
          .put(EditProfileLifestyleViewModel.class, editProfileLifestyleViewModelProvider)
          .put(SetPasswordViewModel.class, setPasswordViewModelProvider)
          .put(PeopleILikedViewModel.class, peopleILikedViewModelProvider)
          .put(DailySetOfLikeViewModel.class, dailySetOfLikeViewModelProvider)
          .put(AboutMeGeneratorViewModel.class, aboutMeGeneratorViewModelProvider)
          .put(IcebreakerGeneratorViewModel.class, icebreakerGeneratorViewModelProvider)
          .build();
    }

    /**
     * Creates a new ViewModelFactory over a newly built map on every call. Nothing in this class
     * keeps a factory between injections.
     */
    private ViewModelFactory viewModelFactory() {
      return new ViewModelFactory(viewModelMap());
    }

    private ViewModelProvider viewModelProvider() {
      // How the ViewModelProvider is made from the factory is decided by the module's provider
      // method. This sub-component only supplies the stored module and a new factory each time.
      return ActivityModule_ProvidesViewModelProvidersFactory.providesViewModelProviders(activityModule, viewModelFactory());
    }

    /**
     * Public entry point for a DailySetOfLikeActivity. It forwards to the private injector and
     * drops the returned instance, because only the side effect on the activity's member matters.
     */
    @Override
    public void injectDailySetOfLikeActivity(DailySetOfLikeActivity activity) {
      injectDailySetOfLikeActivityMembers(activity);
    }

    @Override
    public void injectNotificationsActivity(NotificationsActivity activity) {
      injectNotificationsActivityMembers(activity);
    }

    @Override
    public void injectAccountSettingsActivity(AccountSettingsActivity activity) {
      injectAccountSettingsActivityMembers(activity);
    }

    @Override
    public void injectFeedFilterActivity(FeedFilterActivity activity) {
      injectFeedFilterActivityMembers(activity);
    }

    /**
     * Last of the five activity entry points. Each of them works only by setting the injected
     * member, so calling one twice simply replaces the earlier ViewModelProvider with a newly
     * built one.
     */
    @Override
    public void injectPushNotificationConfigActivity(PushNotificationConfigActivity activity) {
      injectPushNotificationConfigActivityMembers(activity);
    }
  }

  // Fragment-level counterpart of ActivityComponentImpl, with the same 23 providers and the same
  // map, but it can give a fragment either of two ViewModelProviders from its FragmentModule. The
  // choice is fixed per fragment type in the private injectors below: six types use the activity
  // variant and fifteen use the fragment variant.
  private static final class FragmentComponentImpl implements FragmentComponent {
    private final ConfigPersistentComponentImpl configPersistentComponentImpl;

    /**
     * Passed to both the fragment and the activity provider methods, so the two variants are built
     * from the same module object.
     */
    private final FragmentModule fragmentModule;

    private final FragmentComponentImpl fragmentComponentImpl = this;

    /**
     * The same provider set as in ActivityComponentImpl, built again for each sub-component. The
     * two classes share no provider objects except the parent's Application and UserRepository
     * providers.
     */
    private Provider<MeetViewModel> meetViewModelProvider;

    private Provider<EncounterViewModel> encounterViewModelProvider;

    private Provider<InboxViewModel> inboxViewModelProvider;

    private Provider<MeViewModel> meViewModelProvider;

    private Provider<FeedFilterViewModel> feedFilterViewModelProvider;

    private Provider<PushNotificationConfigViewModel> pushNotificationConfigViewModelProvider;

    private Provider<InboxBlockedUsersViewModel> inboxBlockedUsersViewModelProvider;

    private Provider<NotificationsViewModel> notificationsViewModelProvider;

    private Provider<AccountSettingsViewModel> accountSettingsViewModelProvider;

    private Provider<EditProfileViewModel> editProfileViewModelProvider;

    private Provider<EditProfileGeneralViewModel> editProfileGeneralViewModelProvider;

    private Provider<EditProfileRelationshipViewModel> editProfileRelationshipViewModelProvider;

    private Provider<EditProfileTagViewModel> editProfileTagViewModelProvider;

    private Provider<EditProfileInterestViewModel> editProfileInterestViewModelProvider;

    private Provider<EditProfileBasicsViewModel> editProfileBasicsViewModelProvider;

    private Provider<EditProfileReligionViewModel> editProfileReligionViewModelProvider;

    private Provider<EditProfileLanguagesIKnowViewModel> editProfileLanguagesIKnowViewModelProvider;

    private Provider<EditProfileLifestyleViewModel> editProfileLifestyleViewModelProvider;

    private Provider<SetPasswordViewModel> setPasswordViewModelProvider;

    private Provider<PeopleILikedViewModel> peopleILikedViewModelProvider;

    private Provider<DailySetOfLikeViewModel> dailySetOfLikeViewModelProvider;

    private Provider<AboutMeGeneratorViewModel> aboutMeGeneratorViewModelProvider;

    private Provider<IcebreakerGeneratorViewModel> icebreakerGeneratorViewModelProvider;

    private FragmentComponentImpl(ConfigPersistentComponentImpl configPersistentComponentImpl,
        FragmentModule fragmentModuleParam) {
      this.configPersistentComponentImpl = configPersistentComponentImpl;
      this.fragmentModule = fragmentModuleParam;
      // As in the activity sub-component, the parent must be assigned before this call, because
      // initialize reads its providers through configPersistentComponentImpl.
      initialize(fragmentModuleParam);

    }

    /**
     * Mirrors ActivityComponentImpl.initialize line for line. A view model that is added or
     * renamed must be changed in both methods, or one sub-component's map will lack it.
     */
    private void initialize(final FragmentModule fragmentModuleParam) {
      this.meetViewModelProvider = MeetViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.encounterViewModelProvider = EncounterViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      // As on the activity side, InboxViewModel, NotificationsViewModel, SetPasswordViewModel and
      // PeopleILikedViewModel receive only the Application provider.
      this.inboxViewModelProvider = InboxViewModel_Factory.create(configPersistentComponentImpl.applicationProvider);
      this.meViewModelProvider = MeViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.feedFilterViewModelProvider = FeedFilterViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.pushNotificationConfigViewModelProvider = PushNotificationConfigViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.inboxBlockedUsersViewModelProvider = InboxBlockedUsersViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.notificationsViewModelProvider = NotificationsViewModel_Factory.create(configPersistentComponentImpl.applicationProvider);
      this.accountSettingsViewModelProvider = AccountSettingsViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileViewModelProvider = EditProfileViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileGeneralViewModelProvider = EditProfileGeneralViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileRelationshipViewModelProvider = EditProfileRelationshipViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileTagViewModelProvider = EditProfileTagViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileInterestViewModelProvider = EditProfileInterestViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileBasicsViewModelProvider = EditProfileBasicsViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileReligionViewModelProvider = EditProfileReligionViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileLanguagesIKnowViewModelProvider = EditProfileLanguagesIKnowViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.editProfileLifestyleViewModelProvider = EditProfileLifestyleViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.setPasswordViewModelProvider = SetPasswordViewModel_Factory.create(configPersistentComponentImpl.applicationProvider);
      this.peopleILikedViewModelProvider = PeopleILikedViewModel_Factory.create(configPersistentComponentImpl.applicationProvider);
      this.dailySetOfLikeViewModelProvider = DailySetOfLikeViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.aboutMeGeneratorViewModelProvider = AboutMeGeneratorViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
      this.icebreakerGeneratorViewModelProvider = IcebreakerGeneratorViewModel_Factory.create(configPersistentComponentImpl.applicationProvider, configPersistentComponentImpl.userRepositoryProvider);
    }

    /**
     * Fragment-variant case: the provider comes from fragmentViewModelProvider(). Fifteen fragment
     * types take this path: AboutMeGenerator, EditProfileFragment and the eight other EditProfile
     * fragments, Inbox, InboxBlockedUsers, Meet, PeopleILiked and IcebreakerGenerator.
     */
    private AboutMeGeneratorFragment injectAboutMeGeneratorFragmentMembers(AboutMeGeneratorFragment instance) {
      AboutMeGeneratorFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    /**
     * Activity-variant case: the provider comes from activityViewModelProvider(). Six fragment
     * types take this path: AccountSettings, Encounter, FeedFilter, Me, Notifications and
     * PushNotificationConfig. Moving a fragment between the variants changes which module method
     * builds its provider.
     */
    private AccountSettingsFragment injectAccountSettingsFragmentMembers(AccountSettingsFragment instance) {
      AccountSettingsFragment_MembersInjector.injectViewModelProvider(instance, activityViewModelProvider());
      return instance;
    }

    private EditProfileBasicsFragment injectEditProfileBasicsFragmentMembers(EditProfileBasicsFragment instance) {
      EditProfileBasicsFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    /**
     * Encounter uses the activity variant, while MeetFragment further down uses the fragment
     * variant. The choice is made separately for each fragment type, with no rule shared among
     * them.
     */
    private EncounterFragment injectEncounterFragmentMembers(EncounterFragment instance) {
      EncounterFragment_MembersInjector.injectViewModelProvider(instance, activityViewModelProvider());
      return instance;
    }

    private EditProfileFragment injectEditProfileFragmentMembers(EditProfileFragment instance) {
      EditProfileFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private EditProfileInterestFragment injectEditProfileInterestFragmentMembers(EditProfileInterestFragment instance) {
      EditProfileInterestFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private EditProfileGeneralFragment injectEditProfileGeneralFragmentMembers(EditProfileGeneralFragment instance) {
      EditProfileGeneralFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private EditProfileLifestyleFragment injectEditProfileLifestyleFragmentMembers(EditProfileLifestyleFragment instance) {
      EditProfileLifestyleFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private EditProfileTagFragment injectEditProfileTagFragmentMembers(EditProfileTagFragment instance) {
      EditProfileTagFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private EditProfileReligionFragment injectEditProfileReligionFragmentMembers(EditProfileReligionFragment instance) {
      EditProfileReligionFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private EditProfileRelationshipFragment injectEditProfileRelationshipFragmentMembers(EditProfileRelationshipFragment instance) {
      EditProfileRelationshipFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private EditProfileLanguageIKnowFragment injectEditProfileLanguageIKnowFragmentMembers(EditProfileLanguageIKnowFragment instance) {
      EditProfileLanguageIKnowFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    /**
     * FeedFilterFragment takes the activity variant, which is a different path from
     * FeedFilterActivity. That activity is injected by ActivityComponentImpl through the activity
     * module's single provider method.
     */
    private FeedFilterFragment injectFeedFilterFragmentMembers(FeedFilterFragment instance) {
      FeedFilterFragment_MembersInjector.injectViewModelProvider(instance, activityViewModelProvider());
      return instance;
    }

    /**
     * Inbox takes the fragment variant. The map is identical for both variants, so the only
     * difference between the paths is which module method wraps the factory.
     */
    private InboxFragment injectInboxFragmentMembers(InboxFragment instance) {
      InboxFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private InboxBlockedUsersFragment injectInboxBlockedUsersFragmentMembers(InboxBlockedUsersFragment instance) {
      InboxBlockedUsersFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    /**
     * Me, like Notifications and PushNotificationConfig below, goes through the activity variant
     * of the provider.
     */
    private MeFragment injectMeFragmentMembers(MeFragment instance) {
      MeFragment_MembersInjector.injectViewModelProvider(instance, activityViewModelProvider());
      return instance;
    }

    private NotificationsFragment injectNotificationsFragmentMembers(NotificationsFragment instance) {
      NotificationsFragment_MembersInjector.injectViewModelProvider(instance, activityViewModelProvider());
      return instance;
    }

    /**
     * Trace for a MeetFragment: injectMeetFragment, then this injector, then
     * fragmentViewModelProvider(), then viewModelFactory(), then viewModelMap() with 23 entries,
     * among them MeetViewModel.class paired with meetViewModelProvider. That provider's get()
     * pulls the Application and the UserRepository through the parent's two delegating providers.
     */
    private MeetFragment injectMeetFragmentMembers(MeetFragment instance) {
      MeetFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private PeopleILikedFragment injectPeopleILikedFragmentMembers(PeopleILikedFragment instance) {
      PeopleILikedFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private IcebreakerGeneratorFragment injectIcebreakerGeneratorFragmentMembers(IcebreakerGeneratorFragment instance) {
      IcebreakerGeneratorFragment_MembersInjector.injectViewModelProvider(instance, fragmentViewModelProvider());
      return instance;
    }

    private PushNotificationConfigFragment injectPushNotificationConfigFragmentMembers(PushNotificationConfigFragment instance) {
      PushNotificationConfigFragment_MembersInjector.injectViewModelProvider(instance, activityViewModelProvider());
      return instance;
    }

    /**
     * Builds the same 23-entry map as ActivityComponentImpl.viewModelMap, but from this
     * sub-component's own provider fields, as a new immutable map on each call. Both variants
     * receive a factory over this one layout, so the map does not depend on the variant chosen.
     */
    private Map viewModelMap() {
      // The value 23 is only a presizing hint, kept in step with the number of puts. A repeated
      // key makes build() throw IllegalArgumentException, and a null provider would make put throw
      // NullPointerException, which cannot happen once the constructor has run initialize.
      return ImmutableMap.builderWithExpectedSize(23)
          .put(MeetViewModel.class, meetViewModelProvider)
          .put(EncounterViewModel.class, encounterViewModelProvider)
          .put(InboxViewModel.class, inboxViewModelProvider)
          .put(MeViewModel.class, meViewModelProvider)
          .put(FeedFilterViewModel.class, feedFilterViewModelProvider)
          .put(PushNotificationConfigViewModel.class, pushNotificationConfigViewModelProvider)
          .put(InboxBlockedUsersViewModel.class, inboxBlockedUsersViewModelProvider)
          .put(NotificationsViewModel.class, notificationsViewModelProvider)
          .put(AccountSettingsViewModel.class, accountSettingsViewModelProvider)
          .put(EditProfileViewModel.class, editProfileViewModelProvider)
          .put(EditProfileGeneralViewModel.class, editProfileGeneralViewModelProvider)
          .put(EditProfileRelationshipViewModel.class, editProfileRelationshipViewModelProvider)
          .put(EditProfileTagViewModel.class, editProfileTagViewModelProvider)
          .put(EditProfileInterestViewModel.class, editProfileInterestViewModelProvider)
          .put(EditProfileBasicsViewModel.class, editProfileBasicsViewModelProvider)
          .put(EditProfileReligionViewModel.class, editProfileReligionViewModelProvider)
          .put(EditProfileLanguagesIKnowViewModel.class, editProfileLanguagesIKnowViewModelProvider)
          .put(EditProfileLifestyleViewModel.class, editProfileLifestyleViewModelProvider)
          .put(SetPasswordViewModel.class, setPasswordViewModelProvider)
          .put(PeopleILikedViewModel.class, peopleILikedViewModelProvider)
          .put(DailySetOfLikeViewModel.class, dailySetOfLikeViewModelProvider)
          .put(AboutMeGeneratorViewModel.class, aboutMeGeneratorViewModelProvider)
          .put(IcebreakerGeneratorViewModel.class, icebreakerGeneratorViewModelProvider)
          .build();
    }

    /**
     * Makes a new ViewModelFactory on every call. The fragment variant and the activity variant
     * each request their own factory, so the two never hold the same one.
     */
    private ViewModelFactory viewModelFactory() {
      return new ViewModelFactory(viewModelMap());
    }

    private ViewModelProvider fragmentViewModelProvider() {
      // Fragment variant: passes the stored module and a new factory to the module's fragment
      // provider method. Fifteen injectors use this path.
      return FragmentModule_ProvidesFragmentViewModelProviderFactory.providesFragmentViewModelProvider(fragmentModule, viewModelFactory());
    }

    private ViewModelProvider activityViewModelProvider() {
      // Activity variant: takes the same inputs as the fragment variant but calls a different
      // module method. Six injectors use this path.
      return FragmentModule_ProvidesActivityViewModelProviderFactory.providesActivityViewModelProvider(fragmentModule, viewModelFactory());
    }

    /**
     * Public entry point. Like every inject method in this class, it drops the returned instance
     * and matters only for its side effect on the fragment's member.
     */
    @Override
    public void injectAboutMeGeneratorFragment(AboutMeGeneratorFragment fragment) {
      injectAboutMeGeneratorFragmentMembers(fragment);
    }

    /**
     * Forwards to the activity-variant injector for AccountSettingsFragment. The public method
     * name gives no hint of which variant applies; only the private injector shows it.
     */
    @Override
    public void injectAccountSettingsFragment(AccountSettingsFragment fragment) {
      injectAccountSettingsFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileBasicsFragment(EditProfileBasicsFragment fragment) {
      injectEditProfileBasicsFragmentMembers(fragment);
    }

    @Override
    public void injectEncounterFragment(EncounterFragment fragment) {
      injectEncounterFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileFragment(EditProfileFragment fragment) {
      injectEditProfileFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileInterestFragment(EditProfileInterestFragment fragment) {
      injectEditProfileInterestFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileGeneralFragment(EditProfileGeneralFragment fragment) {
      injectEditProfileGeneralFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileLifestyleFragment(EditProfileLifestyleFragment fragment) {
      injectEditProfileLifestyleFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileTagFragment(EditProfileTagFragment fragment) {
      injectEditProfileTagFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileReligionFragment(EditProfileReligionFragment fragment) {
      injectEditProfileReligionFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileRelationshipFragment(EditProfileRelationshipFragment fragment) {
      injectEditProfileRelationshipFragmentMembers(fragment);
    }

    @Override
    public void injectEditProfileLanguageIKnowFragment(EditProfileLanguageIKnowFragment fragment) {
      injectEditProfileLanguageIKnowFragmentMembers(fragment);
    }

    @Override
    public void injectFeedFilterFragment(FeedFilterFragment fragment) {
      injectFeedFilterFragmentMembers(fragment);
    }

    @Override
    public void injectInboxFragment(InboxFragment fragment) {
      injectInboxFragmentMembers(fragment);
    }

    @Override
    public void injectInboxBlockedUsersFragment(InboxBlockedUsersFragment fragment) {
      injectInboxBlockedUsersFragmentMembers(fragment);
    }

    @Override
    public void injectMeFragment(MeFragment fragment) {
      injectMeFragmentMembers(fragment);
    }

    @Override
    public void injectNotificationsFragment(NotificationsFragment fragment) {
      injectNotificationsFragmentMembers(fragment);
    }

    @Override
    public void injectMeetFragment(MeetFragment fragment) {
      injectMeetFragmentMembers(fragment);
    }

    @Override
    public void injectPeopleILikedFragment(PeopleILikedFragment fragment) {
      injectPeopleILikedFragmentMembers(fragment);
    }

    @Override
    public void injectIcebreakerGeneratorFragment(IcebreakerGeneratorFragment fragment) {
      injectIcebreakerGeneratorFragmentMembers(fragment);
    }

    /**
     * Last of the 21 fragment entry points. Each one maps to exactly one private injector, so
     * adding a fragment type needs both a public override and a private injector that picks a
     * variant.
     */
    @Override
    public void injectPushNotificationConfigFragment(PushNotificationConfigFragment fragment) {
      injectPushNotificationConfigFragmentMembers(fragment);
    }
  }

  // Outer component: it shares its Application and UserRepository providers with every
  // sub-component it creates, and it makes new sub-components on request. It keeps no AppComponent
  // field of its own, so the app component is reachable only through the two provider objects.
  private static final class ConfigPersistentComponentImpl implements ConfigPersistentComponent {
    private final ConfigPersistentComponentImpl configPersistentComponentImpl = this;

    /**
     * Assigned once in initialize and read by every view-model factory in both sub-component
     * classes.
     */
    private Provider<Application> applicationProvider;

    /**
     * Has the same lifetime as applicationProvider. Four of the 23 view models never use it.
     */
    private Provider<UserRepository> userRepositoryProvider;

    private ConfigPersistentComponentImpl(AppComponent appComponentParam) {

      // Not null-checked here, because the Builder already did both the setter check and the
      // build-time check. The app component is only captured inside the two provider objects.
      initialize(appComponentParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final AppComponent appComponentParam) {
      // No caching wrapper is applied, so every view-model creation that needs the Application
      // goes back to the app component.
      this.applicationProvider = new ApplicationProvider(appComponentParam);
      this.userRepositoryProvider = new UserRepositoryProvider(appComponentParam);
    }

    /**
     * Each call returns a new ActivityComponentImpl with its own 23 providers. The outer component
     * keeps no reference to the sub-components it has created.
     */
    @Override
    public ActivityComponent createActivityComponent(ActivityModule activityModule) {
      // A null module throws NullPointerException here, before the sub-component exists, so the
      // module stored in the sub-component is never null.
      Preconditions.checkNotNull(activityModule);
      return new ActivityComponentImpl(configPersistentComponentImpl, activityModule);
    }

    /**
     * Fragment counterpart of createActivityComponent: it makes a new FragmentComponentImpl on
     * every call and keeps nothing.
     */
    @Override
    public FragmentComponent createFragmentComponent(FragmentModule fragmentModule) {
      // Same null rule as for activity modules: a null FragmentModule fails here rather than
      // later, when a provider method receives it.
      Preconditions.checkNotNull(fragmentModule);
      return new FragmentComponentImpl(configPersistentComponentImpl, fragmentModule);
    }

    /**
     * Calls appComponent.getApplication() on every get(), with no caching here.
     */
    private static final class ApplicationProvider implements Provider<Application> {
      private final AppComponent appComponent;

      /**
       * Stores the app component without calling it. The first call to it happens on get().
       */
      ApplicationProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public Application get() {
        // checkNotNullFromComponent throws NullPointerException when the app component returns
        // null, so a view model never receives a null Application through this provider.
        return Preconditions.checkNotNullFromComponent(appComponent.getApplication());
      }
    }

    /**
     * Calls appComponent.getUserRepository() on every get(); whether the same repository comes back
     * each time depends on the app component.
     */
    private static final class UserRepositoryProvider implements Provider<UserRepository> {
      private final AppComponent appComponent;

      /**
       * Stores the app component only, so the repository is not requested when the outer component
       * is built.
       */
      UserRepositoryProvider(AppComponent appComponent) {
        this.appComponent = appComponent;
      }

      @Override
      public UserRepository get() {
        // Follows the same null rule as the Application provider: a null repository from the app
        // component fails here with NullPointerException instead of reaching a view-model
        // constructor.
        return Preconditions.checkNotNullFromComponent(appComponent.getUserRepository());
      }
    }
  }
}
