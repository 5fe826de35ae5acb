/*
 * Maps layout ids and view tags to ViewDataBinding implementations for this module's layouts.
 * getDataBinder turns a layout id into a dense local index through layoutIdMap, then switches on
 * that index. Each case compares the root view's tag with one expected string and either builds
 * the binding or throws. getLayoutId goes the other way, from a tag string to a layout id, through
 * the table in InnerLayoutIdLookup. convertBrIdToString turns a small variable id into its name,
 * and collectDependencies returns five other packages' mappers. layoutIdMap, the tag table and the
 * switch must agree entry for entry for a layout to resolve both ways.
 */
package com.mingle.twine;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mingle.DutchCupid.R;
import com.mingle.twine.databinding.ActivityAccountSettingsBindingImpl;
import com.mingle.twine.databinding.ActivityBannedBindingImpl;
import com.mingle.twine.databinding.ActivityCodeOfConductBindingImpl;
import com.mingle.twine.databinding.ActivityCountrySelectionBindingImpl;
import com.mingle.twine.databinding.ActivityDailySetOfLikesBindingImpl;
import com.mingle.twine.databinding.ActivityFeedFilterBindingImpl;
import com.mingle.twine.databinding.ActivityFeedProfileBindingImpl;
import com.mingle.twine.databinding.ActivityFeedProfileMediasBindingImpl;
import com.mingle.twine.databinding.ActivityForgotPasswordBindingImpl;
import com.mingle.twine.databinding.ActivityGetCoinsBindingImpl;
import com.mingle.twine.databinding.ActivityInboxBlockedUsersBindingImpl;
import com.mingle.twine.databinding.ActivityInboxConversationBindingImpl;
import com.mingle.twine.databinding.ActivityInputLocationBindingImpl;
import com.mingle.twine.databinding.ActivityInviteFriendBindingImpl;
import com.mingle.twine.databinding.ActivityLanguageSettingBindingImpl;
import com.mingle.twine.databinding.ActivityLoginBindingImpl;
import com.mingle.twine.databinding.ActivityMainBindingImpl;
import com.mingle.twine.databinding.ActivityMediaViewerBindingImpl;
import com.mingle.twine.databinding.ActivityMediasGuidelinesBindingImpl;
import com.mingle.twine.databinding.ActivityMyFansBindingImpl;
import com.mingle.twine.databinding.ActivityNewUserTipsBindingImpl;
import com.mingle.twine.databinding.ActivityNotificationsBindingImpl;
import com.mingle.twine.databinding.ActivityPeopleILikedBindingImpl;
import com.mingle.twine.databinding.ActivityPlaceSearchBindingImpl;
import com.mingle.twine.databinding.ActivityPowerAccountBindingImpl;
import com.mingle.twine.databinding.ActivityPowerAccountPolicyBindingImpl;
import com.mingle.twine.databinding.ActivityPreviewMediaBindingImpl;
import com.mingle.twine.databinding.ActivityPrivacyPolicyBindingImpl;
import com.mingle.twine.databinding.ActivityProfileEditBindingImpl;
import com.mingle.twine.databinding.ActivityPushNotificationConfigBindingImpl;
import com.mingle.twine.databinding.ActivityRandomRewardBindingImpl;
import com.mingle.twine.databinding.ActivityResetPasswordBindingImpl;
import com.mingle.twine.databinding.ActivitySafetyHubBindingImpl;
import com.mingle.twine.databinding.ActivitySignUpBindingImpl;
import com.mingle.twine.databinding.ActivitySignupInfoBindingImpl;
import com.mingle.twine.databinding.ActivitySplashScreenBindingImpl;
import com.mingle.twine.databinding.ActivityTermConditionsBindingImpl;
import com.mingle.twine.databinding.ActivityTutorialBindingImpl;
import com.mingle.twine.databinding.ActivityVerifyAccountBindingImpl;
import com.mingle.twine.databinding.ActivityVerifyPhotoBindingImpl;
import com.mingle.twine.databinding.ActivityWebViewBindingImpl;
import com.mingle.twine.databinding.ActivityWhoViewedMeBindingImpl;
import com.mingle.twine.databinding.DialogChangePasswordSuccessBindingImpl;
import com.mingle.twine.databinding.DialogCommonErrorLayoutBindingImpl;
import com.mingle.twine.databinding.DialogConfirmBindingImpl;
import com.mingle.twine.databinding.DialogDeleteAccountBindingImpl;
import com.mingle.twine.databinding.DialogEncounteredBindingImpl;
import com.mingle.twine.databinding.DialogFeedUserStatusBindingImpl;
import com.mingle.twine.databinding.DialogFlashMessagePreviewBindingImpl;
import com.mingle.twine.databinding.DialogFreeChatConfirmBindingImpl;
import com.mingle.twine.databinding.DialogLoginBonusBindingImpl;
import com.mingle.twine.databinding.DialogMatchingBindingImpl;
import com.mingle.twine.databinding.DialogMultiSayHiBindingImpl;
import com.mingle.twine.databinding.DialogOutOfCoinBindingImpl;
import com.mingle.twine.databinding.DialogPhotosViewpagerBindingImpl;
import com.mingle.twine.databinding.DialogPreventUploadMediaBindingImpl;
import com.mingle.twine.databinding.DialogQuestionAndAnswerBindingImpl;
import com.mingle.twine.databinding.DialogQuestionSelectBindingImpl;
import com.mingle.twine.databinding.DialogRandomOfferDiscountExpiredBindingImpl;
import com.mingle.twine.databinding.DialogRemindInfoBindingImpl;
import com.mingle.twine.databinding.DialogReportReasonBindingImpl;
import com.mingle.twine.databinding.DialogReportReasonFreeTextBindingImpl;
import com.mingle.twine.databinding.DialogReportReasonListBindingImpl;
import com.mingle.twine.databinding.DialogRequireAboutBindingImpl;
import com.mingle.twine.databinding.DialogRequireEducationBindingImpl;
import com.mingle.twine.databinding.DialogRequireMediaBindingImpl;
import com.mingle.twine.databinding.DialogRequirePersonalityBindingImpl;
import com.mingle.twine.databinding.DialogRequireProfessionBindingImpl;
import com.mingle.twine.databinding.DialogRequireZodiacBindingImpl;
import com.mingle.twine.databinding.DialogRetryBindingImpl;
import com.mingle.twine.databinding.DialogRewardedVideoOutofcoinsBindingImpl;
import com.mingle.twine.databinding.DialogSaleEventCampaignBindingImpl;
import com.mingle.twine.databinding.DialogSayHiConfirmBindingImpl;
import com.mingle.twine.databinding.DialogSayHiRewardBindingImpl;
import com.mingle.twine.databinding.DialogSimpleBindingImpl;
import com.mingle.twine.databinding.DialogTestModeBindingImpl;
import com.mingle.twine.databinding.DialogUnderMaintenanceBindingImpl;
import com.mingle.twine.databinding.DialogUnlockFanConfirmBindingImpl;
import com.mingle.twine.databinding.DialogUnlockViewedMeConfirmBindingImpl;
import com.mingle.twine.databinding.DialogUnmatchExplanationBindingImpl;
import com.mingle.twine.databinding.DialogWarningInfoBindingImpl;
import com.mingle.twine.databinding.ForgotEmailSentDialogBindingImpl;
import com.mingle.twine.databinding.FragmentAccountSettingsBindingImpl;
import com.mingle.twine.databinding.FragmentAdOverlayDialogBindingImpl;
import com.mingle.twine.databinding.FragmentAiAboutMeGeneratorBindingImpl;
import com.mingle.twine.databinding.FragmentAiIcebreakerGeneratorBindingImpl;
import com.mingle.twine.databinding.FragmentCameraBindingImpl;
import com.mingle.twine.databinding.FragmentCameraVerifyPhotoBindingImpl;
import com.mingle.twine.databinding.FragmentChangePasswordBindingImpl;
import com.mingle.twine.databinding.FragmentCsBadFeedbackBindingImpl;
import com.mingle.twine.databinding.FragmentCsFeedbackBindingImpl;
import com.mingle.twine.databinding.FragmentCsHappyFeedbackBindingImpl;
import com.mingle.twine.databinding.FragmentFeedFilterBindingImpl;
import com.mingle.twine.databinding.FragmentFeedProfileBindingImpl;
import com.mingle.twine.databinding.FragmentFeedProfileMediaItemBindingImpl;
import com.mingle.twine.databinding.FragmentForgotPasswordBindingImpl;
import com.mingle.twine.databinding.FragmentInboxBindingImpl;
import com.mingle.twine.databinding.FragmentInboxBlockedUsersBindingImpl;
import com.mingle.twine.databinding.FragmentInboxCharmBindingImpl;
import com.mingle.twine.databinding.FragmentInboxConversationBindingImpl;
import com.mingle.twine.databinding.FragmentInboxConversationsBindingImpl;
import com.mingle.twine.databinding.FragmentInputLocationBindingImpl;
import com.mingle.twine.databinding.FragmentLocationEnableDialogBindingImpl;
import com.mingle.twine.databinding.FragmentLoginBindingImpl;
import com.mingle.twine.databinding.FragmentMeBindingImpl;
import com.mingle.twine.databinding.FragmentMeetBindingImpl;
import com.mingle.twine.databinding.FragmentMeetCardsBindingImpl;
import com.mingle.twine.databinding.FragmentNameAgeSelectionBindingImpl;
import com.mingle.twine.databinding.FragmentNotificationBindingImpl;
import com.mingle.twine.databinding.FragmentNotificationsBindingImpl;
import com.mingle.twine.databinding.FragmentPhotoReviewBindingImpl;
import com.mingle.twine.databinding.FragmentPlaceSearchBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditBasicsBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditGeneralBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditInterestBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditLanguagesIKnowBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditLifestyleBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditRelationshipBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditReligionBindingImpl;
import com.mingle.twine.databinding.FragmentProfileEditTagBindingImpl;
import com.mingle.twine.databinding.FragmentProfileMediaBindingImpl;
import com.mingle.twine.databinding.FragmentProfileMediasActionBindingImpl;
import com.mingle.twine.databinding.FragmentPushNotificationConfigBindingImpl;
import com.mingle.twine.databinding.FragmentRandomRewardBindingImpl;
import com.mingle.twine.databinding.FragmentSetPasswordBindingImpl;
import com.mingle.twine.databinding.FragmentSignupInfoBindingImpl;
import com.mingle.twine.databinding.FragmentUnlockSuccessBindingImpl;
import com.mingle.twine.databinding.FragmentUploadPhotoDialogBindingImpl;
import com.mingle.twine.databinding.FragmentVerifyPhotoBindingImpl;
import com.mingle.twine.databinding.FragmentVideoReviewBindingImpl;
import com.mingle.twine.databinding.FragmentWebviewBindingImpl;
import com.mingle.twine.databinding.FragmentWhoOnlineBindingImpl;
import com.mingle.twine.databinding.LayoutEncounterFragmentBindingImpl;
import com.mingle.twine.databinding.LayoutIceBreakItemBindingImpl;
import com.mingle.twine.databinding.LayoutInboxEncounterBindingImpl;
import com.mingle.twine.databinding.LayoutInboxEncounterCollapsedBindingImpl;
import com.mingle.twine.databinding.LayoutInboxRemindedBindingImpl;
import com.mingle.twine.databinding.LayoutInboxSourceBindingImpl;
import com.mingle.twine.databinding.LayoutLogoutConfirmBindingImpl;
import com.mingle.twine.databinding.LayoutMediaItemBindingImpl;
import com.mingle.twine.databinding.LayoutMeetCardTutorialBindingImpl;
import com.mingle.twine.databinding.LayoutModeItemBindingImpl;
import com.mingle.twine.databinding.LayoutNativeAdGridBindingImpl;
import com.mingle.twine.databinding.LayoutNativeAdProfileFullBindingImpl;
import com.mingle.twine.databinding.LayoutNewfaceItemBindingImpl;
import com.mingle.twine.databinding.LayoutPowerAccountExpiredBindingImpl;
import com.mingle.twine.databinding.LayoutPowerAccountPackageBindingImpl;
import com.mingle.twine.databinding.LayoutPowerAccountRetryBindingImpl;
import com.mingle.twine.databinding.LayoutPublicProfileRequiredBindingImpl;
import com.mingle.twine.databinding.LayoutSaleEventCampaignCardBindingImpl;
import com.mingle.twine.databinding.LayoutSetPasswordConfirmBindingImpl;
import com.mingle.twine.databinding.LayoutSuccessfullyPurchasePaDialogBindingImpl;
import com.mingle.twine.databinding.LayoutUpgradeAccountLookingForCountriesBindingImpl;
import com.mingle.twine.databinding.LayoutVerifyPhotoExplanationBindingImpl;
import com.mingle.twine.databinding.MeetSkeletonViewBindingImpl;
import com.mingle.twine.databinding.PhotoFragmentBindingImpl;
import com.mingle.twine.databinding.TopSheetDialogBindingImpl;
import com.mingle.twine.databinding.TwCheckableCountryItemBindingImpl;
import com.mingle.twine.databinding.ViewAiKeywordItemBindingImpl;
import com.mingle.twine.databinding.ViewAiSuggestionActiveItemBindingImpl;
import com.mingle.twine.databinding.ViewAiSuggestionItemBindingImpl;
import com.mingle.twine.databinding.ViewAppBarLayoutBindingImpl;
import com.mingle.twine.databinding.ViewBlockedUserItemBindingImpl;
import com.mingle.twine.databinding.ViewCharmItemBindingImpl;
import com.mingle.twine.databinding.ViewCoinItemBindingImpl;
import com.mingle.twine.databinding.ViewCoinItemDialogBindingImpl;
import com.mingle.twine.databinding.ViewConversationItemBindingImpl;
import com.mingle.twine.databinding.ViewDailySetOfLikeItemBindingImpl;
import com.mingle.twine.databinding.ViewFeedFooterBindingImpl;
import com.mingle.twine.databinding.ViewFeedHeaderBindingImpl;
import com.mingle.twine.databinding.ViewFeedHotPickNoVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedHotPickPhotoBindingImpl;
import com.mingle.twine.databinding.ViewFeedHotPickVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedMyFanNoVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedMyFanPhotoBindingImpl;
import com.mingle.twine.databinding.ViewFeedMyFanVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedNoVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedOnlineNoVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedOnlinePhotoBindingImpl;
import com.mingle.twine.databinding.ViewFeedOnlineVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedPeopleILikedNoVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedPeopleILikedPhotoBindingImpl;
import com.mingle.twine.databinding.ViewFeedPeopleILikedVideoBindingImpl;
import com.mingle.twine.databinding.ViewFeedPhotoBindingImpl;
import com.mingle.twine.databinding.ViewFeedVideoBindingImpl;
import com.mingle.twine.databinding.ViewGdprBindingImpl;
import com.mingle.twine.databinding.ViewGetCoinsBindingImpl;
import com.mingle.twine.databinding.ViewInboxNativeAdBindingImpl;
import com.mingle.twine.databinding.ViewInboxPowerAccountAdItemBindingImpl;
import com.mingle.twine.databinding.ViewInboxTabHisBindingImpl;
import com.mingle.twine.databinding.ViewInboxTabMessagesBindingImpl;
import com.mingle.twine.databinding.ViewIntroduceDescriptionBindingImpl;
import com.mingle.twine.databinding.ViewLinkAccountPagerItemBindingImpl;
import com.mingle.twine.databinding.ViewMediaPopupMenuWindowBindingImpl;
import com.mingle.twine.databinding.ViewNewUserTipItemBindingImpl;
import com.mingle.twine.databinding.ViewNotificationItemBindingImpl;
import com.mingle.twine.databinding.ViewNotificationSaleEventItemBindingImpl;
import com.mingle.twine.databinding.ViewPlaceDetailBindingImpl;
import com.mingle.twine.databinding.ViewPowerAccountBindingImpl;
import com.mingle.twine.databinding.ViewPowerAccountFeatureItemBindingImpl;
import com.mingle.twine.databinding.ViewPowerAccountFeatureTextItemBindingImpl;
import com.mingle.twine.databinding.ViewPowerAccountSubscriptionItemBindingImpl;
import com.mingle.twine.databinding.ViewProfilePropertyItemBindingImpl;
import com.mingle.twine.databinding.ViewProfilePropertySelectableItemBindingImpl;
import com.mingle.twine.databinding.ViewProfilePropertySelectedItemBindingImpl;
import com.mingle.twine.databinding.ViewProfileQuestionAnswerItemBindingImpl;
import com.mingle.twine.databinding.ViewProfileQuestionItemBindingImpl;
import com.mingle.twine.databinding.ViewReportUserListItemBindingImpl;
import com.mingle.twine.databinding.ViewSafetyTipBindingImpl;
import com.mingle.twine.databinding.ViewSaleEventCampaignFeatureItemBindingImpl;
import com.mingle.twine.databinding.ViewSayhiItemBindingImpl;
import com.mingle.twine.databinding.ViewSystemMessageItemBindingImpl;
import com.mingle.twine.databinding.ViewUserMediaItemBindingImpl;
import com.mingle.twine.databinding.ViewUserMediaPlaceholderItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds only static tables, so every instance gives the same answers and keeps no state of its
 * own. The outer static initializer fills layoutIdMap when the class is first initialized, before
 * any instance method can run. The two nested holders are initialized on first touch of their
 * field, under the JVM's class-initialization lock, so no locking is written here.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    // Layout resource id -> local index (1..215) used to pick the binding class
    private static final SparseIntArray layoutIdMap = new SparseIntArray(215);

    /**
     * Initialized only when convertBrIdToString first reads variableNames, so a process that never
     * asks for a name never builds this table.
     */
    private static class InnerBrLookup {
        /**
         * Keyed by variable id, with ids 0 to 4 stored densely. It is raw-typed, which is why
         * convertBrIdToString has to cast what it reads.
         */
        static final SparseArray variableNames = new SparseArray(5);

        static {
            // Id 0 is stored under the name "_all" like any other entry; nothing in this class
            // treats it specially.
            variableNames.put(0, "_all");
            // convertBrIdToString(1) returns "description"; the stored string is handed back as
            // is.
            variableNames.put(1, "description");
            // Names keep the variable's exact spelling, capital V included, so
            // convertBrIdToString(2) returns "iconVisible".
            variableNames.put(2, "iconVisible");
            // "onclickListener" has a lower-case c, and callers comparing names must use that
            // spelling, since the lookup returns this literal unchanged.
            variableNames.put(3, "onclickListener");
            // Highest id stored: convertBrIdToString(4) returns "viewModel", while 5 or any
            // negative id finds no entry and yields null.
            variableNames.put(4, "viewModel");
        }
    }

    /**
     * Holds the tag-to-layout-id table. It is a nested class so the 215-entry HashMap is built
     * only on the first tag lookup, not when layoutIdMap is filled.
     */
    private static class InnerLayoutIdLookup {
        /**
         * The initial capacity of 215 equals the number of entries below. With the default load
         * factor the map still resizes once while filling, which changes capacity only.
         */
        static final HashMap<String, Integer> layoutIdByTag = new HashMap<String, Integer>(215);

        static {
            // Each key is "layout/" plus the layout's file name plus "_0", the same literal that
            // the matching switch case compares against.
            // getLayoutId("layout/activity_account_settings_0") therefore returns
            // R.layout.activity_account_settings, and getDataBinder given that id expects the very
            // same string as the view's tag.
            layoutIdByTag.put("layout/activity_account_settings_0", R.layout.activity_account_settings);
            layoutIdByTag.put("layout/activity_banned_0", R.layout.activity_banned);
            layoutIdByTag.put("layout/activity_code_of_conduct_0", R.layout.activity_code_of_conduct);
            layoutIdByTag.put("layout/activity_country_selection_0", R.layout.activity_country_selection);
            layoutIdByTag.put("layout/activity_daily_set_of_likes_0", R.layout.activity_daily_set_of_likes);
            layoutIdByTag.put("layout/activity_feed_filter_0", R.layout.activity_feed_filter);
            layoutIdByTag.put("layout/activity_feed_profile_0", R.layout.activity_feed_profile);
            layoutIdByTag.put("layout/activity_feed_profile_medias_0", R.layout.activity_feed_profile_medias);
            layoutIdByTag.put("layout/activity_forgot_password_0", R.layout.activity_forgot_password);
            layoutIdByTag.put("layout/activity_get_coins_0", R.layout.activity_get_coins);
            layoutIdByTag.put("layout/activity_inbox_blocked_users_0", R.layout.activity_inbox_blocked_users);
            layoutIdByTag.put("layout/activity_inbox_conversation_0", R.layout.activity_inbox_conversation);
            layoutIdByTag.put("layout/activity_input_location_0", R.layout.activity_input_location);
            layoutIdByTag.put("layout/activity_invite_friend_0", R.layout.activity_invite_friend);
            layoutIdByTag.put("layout/activity_language_setting_0", R.layout.activity_language_setting);
            layoutIdByTag.put("layout/activity_login_0", R.layout.activity_login);
            layoutIdByTag.put("layout/activity_main_0", R.layout.activity_main);
            layoutIdByTag.put("layout/activity_media_viewer_0", R.layout.activity_media_viewer);
            layoutIdByTag.put("layout/activity_medias_guidelines_0", R.layout.activity_medias_guidelines);
            layoutIdByTag.put("layout/activity_my_fans_0", R.layout.activity_my_fans);
            layoutIdByTag.put("layout/activity_new_user_tips_0", R.layout.activity_new_user_tips);
            layoutIdByTag.put("layout/activity_notifications_0", R.layout.activity_notifications);
            layoutIdByTag.put("layout/activity_people_i_liked_0", R.layout.activity_people_i_liked);
            layoutIdByTag.put("layout/activity_place_search_0", R.layout.activity_place_search);
            layoutIdByTag.put("layout/activity_power_account_0", R.layout.activity_power_account);
            layoutIdByTag.put("layout/activity_power_account_policy_0", R.layout.activity_power_account_policy);
            layoutIdByTag.put("layout/activity_preview_media_0", R.layout.activity_preview_media);
            layoutIdByTag.put("layout/activity_privacy_policy_0", R.layout.activity_privacy_policy);
            layoutIdByTag.put("layout/activity_profile_edit_0", R.layout.activity_profile_edit);
            layoutIdByTag.put("layout/activity_push_notification_config_0", R.layout.activity_push_notification_config);
            layoutIdByTag.put("layout/activity_random_reward_0", R.layout.activity_random_reward);
            layoutIdByTag.put("layout/activity_reset_password_0", R.layout.activity_reset_password);
            layoutIdByTag.put("layout/activity_safety_hub_0", R.layout.activity_safety_hub);
            layoutIdByTag.put("layout/activity_sign_up_0", R.layout.activity_sign_up);
            layoutIdByTag.put("layout/activity_signup_info_0", R.layout.activity_signup_info);
            layoutIdByTag.put("layout/activity_splash_screen_0", R.layout.activity_splash_screen);
            layoutIdByTag.put("layout/activity_term_conditions_0", R.layout.activity_term_conditions);
            layoutIdByTag.put("layout/activity_tutorial_0", R.layout.activity_tutorial);
            layoutIdByTag.put("layout/activity_verify_account_0", R.layout.activity_verify_account);
            layoutIdByTag.put("layout/activity_verify_photo_0", R.layout.activity_verify_photo);
            layoutIdByTag.put("layout/activity_web_view_0", R.layout.activity_web_view);
            layoutIdByTag.put("layout/activity_who_viewed_me_0", R.layout.activity_who_viewed_me);
            layoutIdByTag.put("layout/dialog_change_password_success_0", R.layout.dialog_change_password_success);
            layoutIdByTag.put("layout/dialog_common_error_layout_0", R.layout.dialog_common_error_layout);
            layoutIdByTag.put("layout/dialog_confirm_0", R.layout.dialog_confirm);
            layoutIdByTag.put("layout/dialog_delete_account_0", R.layout.dialog_delete_account);
            layoutIdByTag.put("layout/dialog_encountered_0", R.layout.dialog_encountered);
            layoutIdByTag.put("layout/dialog_feed_user_status_0", R.layout.dialog_feed_user_status);
            layoutIdByTag.put("layout/dialog_flash_message_preview_0", R.layout.dialog_flash_message_preview);
            layoutIdByTag.put("layout/dialog_free_chat_confirm_0", R.layout.dialog_free_chat_confirm);
            layoutIdByTag.put("layout/dialog_login_bonus_0", R.layout.dialog_login_bonus);
            layoutIdByTag.put("layout/dialog_matching_0", R.layout.dialog_matching);
            layoutIdByTag.put("layout/dialog_multi_say_hi_0", R.layout.dialog_multi_say_hi);
            layoutIdByTag.put("layout/dialog_out_of_coin_0", R.layout.dialog_out_of_coin);
            layoutIdByTag.put("layout/dialog_photos_viewpager_0", R.layout.dialog_photos_viewpager);
            layoutIdByTag.put("layout/dialog_prevent_upload_media_0", R.layout.dialog_prevent_upload_media);
            layoutIdByTag.put("layout/dialog_question_and_answer_0", R.layout.dialog_question_and_answer);
            layoutIdByTag.put("layout/dialog_question_select_0", R.layout.dialog_question_select);
            layoutIdByTag.put("layout/dialog_random_offer_discount_expired_0", R.layout.dialog_random_offer_discount_expired);
            layoutIdByTag.put("layout/dialog_remind_info_0", R.layout.dialog_remind_info);
            layoutIdByTag.put("layout/dialog_require_about_0", R.layout.dialog_require_about);
            layoutIdByTag.put("layout/dialog_require_education_0", R.layout.dialog_require_education);
            layoutIdByTag.put("layout/dialog_require_media_0", R.layout.dialog_require_media);
            layoutIdByTag.put("layout/dialog_require_personality_0", R.layout.dialog_require_personality);
            layoutIdByTag.put("layout/dialog_require_profession_0", R.layout.dialog_require_profession);
            layoutIdByTag.put("layout/dialog_require_zodiac_0", R.layout.dialog_require_zodiac);
            layoutIdByTag.put("layout/dialog_retry_0", R.layout.dialog_retry);
            layoutIdByTag.put("layout/dialog_rewarded_video_outofcoins_0", R.layout.dialog_rewarded_video_outofcoins);
            layoutIdByTag.put("layout/dialog_sale_event_campaign_0", R.layout.dialog_sale_event_campaign);
            layoutIdByTag.put("layout/dialog_say_hi_confirm_0", R.layout.dialog_say_hi_confirm);
            layoutIdByTag.put("layout/dialog_say_hi_reward_0", R.layout.dialog_say_hi_reward);
            layoutIdByTag.put("layout/dialog_simple_0", R.layout.dialog_simple);
            layoutIdByTag.put("layout/dialog_test_mode_0", R.layout.dialog_test_mode);
            layoutIdByTag.put("layout/dialog_under_maintenance_0", R.layout.dialog_under_maintenance);
            layoutIdByTag.put("layout/dialog_unlock_fan_confirm_0", R.layout.dialog_unlock_fan_confirm);
            layoutIdByTag.put("layout/dialog_unlock_viewed_me_confirm_0", R.layout.dialog_unlock_viewed_me_confirm);
            layoutIdByTag.put("layout/dialog_unmatch_explanation_0", R.layout.dialog_unmatch_explanation);
            layoutIdByTag.put("layout/dialog_warning_info_0", R.layout.dialog_warning_info);
            // forgot_email_sent_dialog breaks the type-prefix pattern of its neighbours, but its
            // key is built the same way, so its lookup behaves no differently.
            layoutIdByTag.put("layout/forgot_email_sent_dialog_0", R.layout.forgot_email_sent_dialog);
            layoutIdByTag.put("layout/fragment_account_settings_0", R.layout.fragment_account_settings);
            layoutIdByTag.put("layout/fragment_ad_overlay_dialog_0", R.layout.fragment_ad_overlay_dialog);
            layoutIdByTag.put("layout/fragment_ai_about_me_generator_0", R.layout.fragment_ai_about_me_generator);
            layoutIdByTag.put("layout/fragment_ai_icebreaker_generator_0", R.layout.fragment_ai_icebreaker_generator);
            layoutIdByTag.put("layout/fragment_camera_0", R.layout.fragment_camera);
            layoutIdByTag.put("layout/fragment_camera_verify_photo_0", R.layout.fragment_camera_verify_photo);
            layoutIdByTag.put("layout/fragment_change_password_0", R.layout.fragment_change_password);
            layoutIdByTag.put("layout/fragment_cs_bad_feedback_0", R.layout.fragment_cs_bad_feedback);
            layoutIdByTag.put("layout/fragment_cs_feedback_0", R.layout.fragment_cs_feedback);
            layoutIdByTag.put("layout/fragment_cs_happy_feedback_0", R.layout.fragment_cs_happy_feedback);
            layoutIdByTag.put("layout/fragment_feed_filter_0", R.layout.fragment_feed_filter);
            layoutIdByTag.put("layout/fragment_feed_profile_0", R.layout.fragment_feed_profile);
            layoutIdByTag.put("layout/fragment_feed_profile_media_item_0", R.layout.fragment_feed_profile_media_item);
            layoutIdByTag.put("layout/fragment_forgot_password_0", R.layout.fragment_forgot_password);
            layoutIdByTag.put("layout/fragment_inbox_0", R.layout.fragment_inbox);
            layoutIdByTag.put("layout/fragment_inbox_blocked_users_0", R.layout.fragment_inbox_blocked_users);
            layoutIdByTag.put("layout/fragment_inbox_charm_0", R.layout.fragment_inbox_charm);
            // Keys are exact strings, so this singular conversation key and the plural
            // conversations key below are distinct entries; no prefix matching takes place.
            layoutIdByTag.put("layout/fragment_inbox_conversation_0", R.layout.fragment_inbox_conversation);
            layoutIdByTag.put("layout/fragment_inbox_conversations_0", R.layout.fragment_inbox_conversations);
            layoutIdByTag.put("layout/fragment_input_location_0", R.layout.fragment_input_location);
            layoutIdByTag.put("layout/fragment_location_enable_dialog_0", R.layout.fragment_location_enable_dialog);
            layoutIdByTag.put("layout/fragment_login_0", R.layout.fragment_login);
            layoutIdByTag.put("layout/fragment_me_0", R.layout.fragment_me);
            layoutIdByTag.put("layout/fragment_meet_0", R.layout.fragment_meet);
            layoutIdByTag.put("layout/fragment_meet_cards_0", R.layout.fragment_meet_cards);
            layoutIdByTag.put("layout/fragment_name_age_selection_0", R.layout.fragment_name_age_selection);
            // fragment_notification and fragment_notifications differ by one letter and are two
            // separate keys, each returning its own layout id.
            layoutIdByTag.put("layout/fragment_notification_0", R.layout.fragment_notification);
            layoutIdByTag.put("layout/fragment_notifications_0", R.layout.fragment_notifications);
            layoutIdByTag.put("layout/fragment_photo_review_0", R.layout.fragment_photo_review);
            layoutIdByTag.put("layout/fragment_place_search_0", R.layout.fragment_place_search);
            layoutIdByTag.put("layout/fragment_profile_edit_0", R.layout.fragment_profile_edit);
            layoutIdByTag.put("layout/fragment_profile_edit_basics_0", R.layout.fragment_profile_edit_basics);
            layoutIdByTag.put("layout/fragment_profile_edit_general_0", R.layout.fragment_profile_edit_general);
            layoutIdByTag.put("layout/fragment_profile_edit_interest_0", R.layout.fragment_profile_edit_interest);
            layoutIdByTag.put("layout/fragment_profile_edit_languages_i_know_0", R.layout.fragment_profile_edit_languages_i_know);
            layoutIdByTag.put("layout/fragment_profile_edit_lifestyle_0", R.layout.fragment_profile_edit_lifestyle);
            layoutIdByTag.put("layout/fragment_profile_edit_relationship_0", R.layout.fragment_profile_edit_relationship);
            layoutIdByTag.put("layout/fragment_profile_edit_religion_0", R.layout.fragment_profile_edit_religion);
            layoutIdByTag.put("layout/fragment_profile_edit_tag_0", R.layout.fragment_profile_edit_tag);
            layoutIdByTag.put("layout/fragment_profile_media_0", R.layout.fragment_profile_media);
            layoutIdByTag.put("layout/fragment_profile_medias_action_0", R.layout.fragment_profile_medias_action);
            layoutIdByTag.put("layout/fragment_push_notification_config_0", R.layout.fragment_push_notification_config);
            layoutIdByTag.put("layout/fragment_random_reward_0", R.layout.fragment_random_reward);
            layoutIdByTag.put("layout/fragment_set_password_0", R.layout.fragment_set_password);
            layoutIdByTag.put("layout/fragment_signup_info_0", R.layout.fragment_signup_info);
            layoutIdByTag.put("layout/fragment_unlock_success_0", R.layout.fragment_unlock_success);
            layoutIdByTag.put("layout/fragment_upload_photo_dialog_0", R.layout.fragment_upload_photo_dialog);
            layoutIdByTag.put("layout/fragment_verify_photo_0", R.layout.fragment_verify_photo);
            layoutIdByTag.put("layout/fragment_video_review_0", R.layout.fragment_video_review);
            layoutIdByTag.put("layout/fragment_webview_0", R.layout.fragment_webview);
            layoutIdByTag.put("layout/fragment_who_online_0", R.layout.fragment_who_online);
            layoutIdByTag.put("layout/layout_encounter_fragment_0", R.layout.layout_encounter_fragment);
            layoutIdByTag.put("layout/layout_ice_break_item_0", R.layout.layout_ice_break_item);
            layoutIdByTag.put("layout/layout_inbox_encounter_0", R.layout.layout_inbox_encounter);
            layoutIdByTag.put("layout/layout_inbox_encounter_collapsed_0", R.layout.layout_inbox_encounter_collapsed);
            layoutIdByTag.put("layout/layout_inbox_reminded_0", R.layout.layout_inbox_reminded);
            layoutIdByTag.put("layout/layout_inbox_source_0", R.layout.layout_inbox_source);
            layoutIdByTag.put("layout/layout_logout_confirm_0", R.layout.layout_logout_confirm);
            layoutIdByTag.put("layout/layout_media_item_0", R.layout.layout_media_item);
            layoutIdByTag.put("layout/layout_meet_card_tutorial_0", R.layout.layout_meet_card_tutorial);
            layoutIdByTag.put("layout/layout_mode_item_0", R.layout.layout_mode_item);
            layoutIdByTag.put("layout/layout_native_ad_grid_0", R.layout.layout_native_ad_grid);
            layoutIdByTag.put("layout/layout_native_ad_profile_full_0", R.layout.layout_native_ad_profile_full);
            layoutIdByTag.put("layout/layout_newface_item_0", R.layout.layout_newface_item);
            layoutIdByTag.put("layout/layout_power_account_expired_0", R.layout.layout_power_account_expired);
            layoutIdByTag.put("layout/layout_power_account_package_0", R.layout.layout_power_account_package);
            layoutIdByTag.put("layout/layout_power_account_retry_0", R.layout.layout_power_account_retry);
            layoutIdByTag.put("layout/layout_public_profile_required_0", R.layout.layout_public_profile_required);
            layoutIdByTag.put("layout/layout_sale_event_campaign_card_0", R.layout.layout_sale_event_campaign_card);
            layoutIdByTag.put("layout/layout_set_password_confirm_0", R.layout.layout_set_password_confirm);
            layoutIdByTag.put("layout/layout_successfully_purchase_pa_dialog_0", R.layout.layout_successfully_purchase_pa_dialog);
            layoutIdByTag.put("layout/layout_upgrade_account_looking_for_countries_0", R.layout.layout_upgrade_account_looking_for_countries);
            layoutIdByTag.put("layout/layout_verify_photo_explanation_0", R.layout.layout_verify_photo_explanation);
            layoutIdByTag.put("layout/meet_skeleton_view_0", R.layout.meet_skeleton_view);
            layoutIdByTag.put("layout/photo_fragment_0", R.layout.photo_fragment);
            layoutIdByTag.put("layout/top_sheet_dialog_0", R.layout.top_sheet_dialog);
            layoutIdByTag.put("layout/tw_checkable_country_item_0", R.layout.tw_checkable_country_item);
            layoutIdByTag.put("layout/view_ai_keyword_item_0", R.layout.view_ai_keyword_item);
            layoutIdByTag.put("layout/view_ai_suggestion_active_item_0", R.layout.view_ai_suggestion_active_item);
            layoutIdByTag.put("layout/view_ai_suggestion_item_0", R.layout.view_ai_suggestion_item);
            layoutIdByTag.put("layout/view_app_bar_layout_0", R.layout.view_app_bar_layout);
            layoutIdByTag.put("layout/view_blocked_user_item_0", R.layout.view_blocked_user_item);
            layoutIdByTag.put("layout/view_charm_item_0", R.layout.view_charm_item);
            layoutIdByTag.put("layout/view_coin_item_0", R.layout.view_coin_item);
            layoutIdByTag.put("layout/view_coin_item_dialog_0", R.layout.view_coin_item_dialog);
            layoutIdByTag.put("layout/view_conversation_item_0", R.layout.view_conversation_item);
            layoutIdByTag.put("layout/view_daily_set_of_like_item_0", R.layout.view_daily_set_of_like_item);
            layoutIdByTag.put("layout/view_feed_footer_0", R.layout.view_feed_footer);
            layoutIdByTag.put("layout/view_feed_header_0", R.layout.view_feed_header);
            layoutIdByTag.put("layout/view_feed_hot_pick_no_video_0", R.layout.view_feed_hot_pick_no_video);
            layoutIdByTag.put("layout/view_feed_hot_pick_photo_0", R.layout.view_feed_hot_pick_photo);
            layoutIdByTag.put("layout/view_feed_hot_pick_video_0", R.layout.view_feed_hot_pick_video);
            layoutIdByTag.put("layout/view_feed_my_fan_no_video_0", R.layout.view_feed_my_fan_no_video);
            layoutIdByTag.put("layout/view_feed_my_fan_photo_0", R.layout.view_feed_my_fan_photo);
            layoutIdByTag.put("layout/view_feed_my_fan_video_0", R.layout.view_feed_my_fan_video);
            layoutIdByTag.put("layout/view_feed_no_video_0", R.layout.view_feed_no_video);
            layoutIdByTag.put("layout/view_feed_online_no_video_0", R.layout.view_feed_online_no_video);
            layoutIdByTag.put("layout/view_feed_online_photo_0", R.layout.view_feed_online_photo);
            layoutIdByTag.put("layout/view_feed_online_video_0", R.layout.view_feed_online_video);
            layoutIdByTag.put("layout/view_feed_people_i_liked_no_video_0", R.layout.view_feed_people_i_liked_no_video);
            layoutIdByTag.put("layout/view_feed_people_i_liked_photo_0", R.layout.view_feed_people_i_liked_photo);
            layoutIdByTag.put("layout/view_feed_people_i_liked_video_0", R.layout.view_feed_people_i_liked_video);
            layoutIdByTag.put("layout/view_feed_photo_0", R.layout.view_feed_photo);
            layoutIdByTag.put("layout/view_feed_video_0", R.layout.view_feed_video);
            layoutIdByTag.put("layout/view_gdpr_0", R.layout.view_gdpr);
            layoutIdByTag.put("layout/view_get_coins_0", R.layout.view_get_coins);
            layoutIdByTag.put("layout/view_inbox_native_ad_0", R.layout.view_inbox_native_ad);
            layoutIdByTag.put("layout/view_inbox_power_account_ad_item_0", R.layout.view_inbox_power_account_ad_item);
            layoutIdByTag.put("layout/view_inbox_tab_his_0", R.layout.view_inbox_tab_his);
            layoutIdByTag.put("layout/view_inbox_tab_messages_0", R.layout.view_inbox_tab_messages);
            layoutIdByTag.put("layout/view_introduce_description_0", R.layout.view_introduce_description);
            layoutIdByTag.put("layout/view_link_account_pager_item_0", R.layout.view_link_account_pager_item);
            layoutIdByTag.put("layout/view_media_popup_menu_window_0", R.layout.view_media_popup_menu_window);
            layoutIdByTag.put("layout/view_new_user_tip_item_0", R.layout.view_new_user_tip_item);
            layoutIdByTag.put("layout/view_notification_item_0", R.layout.view_notification_item);
            layoutIdByTag.put("layout/view_notification_sale_event_item_0", R.layout.view_notification_sale_event_item);
            layoutIdByTag.put("layout/view_place_detail_0", R.layout.view_place_detail);
            layoutIdByTag.put("layout/view_power_account_0", R.layout.view_power_account);
            layoutIdByTag.put("layout/view_power_account_feature_item_0", R.layout.view_power_account_feature_item);
            layoutIdByTag.put("layout/view_power_account_feature_text_item_0", R.layout.view_power_account_feature_text_item);
            layoutIdByTag.put("layout/view_power_account_subscription_item_0", R.layout.view_power_account_subscription_item);
            layoutIdByTag.put("layout/view_profile_property_item_0", R.layout.view_profile_property_item);
            layoutIdByTag.put("layout/view_profile_property_selectable_item_0", R.layout.view_profile_property_selectable_item);
            layoutIdByTag.put("layout/view_profile_property_selected_item_0", R.layout.view_profile_property_selected_item);
            layoutIdByTag.put("layout/view_profile_question_answer_item_0", R.layout.view_profile_question_answer_item);
            layoutIdByTag.put("layout/view_profile_question_item_0", R.layout.view_profile_question_item);
            layoutIdByTag.put("layout/view_report_user_list_item_0", R.layout.view_report_user_list_item);
            layoutIdByTag.put("layout/view_safety_tip_0", R.layout.view_safety_tip);
            layoutIdByTag.put("layout/view_sale_event_campaign_feature_item_0", R.layout.view_sale_event_campaign_feature_item);
            layoutIdByTag.put("layout/view_sayhi_item_0", R.layout.view_sayhi_item);
            layoutIdByTag.put("layout/view_system_message_item_0", R.layout.view_system_message_item);
            layoutIdByTag.put("layout/view_user_media_item_0", R.layout.view_user_media_item);
            layoutIdByTag.put("layout/view_user_media_placeholder_item_0", R.layout.view_user_media_placeholder_item);
            // Order of puts has no effect on HashMap lookups, so these three entries can sit after
            // the alphabetical run without changing what getLayoutId returns.
            layoutIdByTag.put("layout/dialog_report_reason_0", R.layout.dialog_report_reason);
            // "layout/dialog_report_reason_free_text_0" is a different key from the shorter
            // dialog_report_reason key above, even though one is a prefix of the other.
            layoutIdByTag.put("layout/dialog_report_reason_free_text_0", R.layout.dialog_report_reason_free_text);
            // This is the last of the 215 puts. A repeated key anywhere in this block would
            // replace the earlier value and leave the map one entry short.
            layoutIdByTag.put("layout/dialog_report_reason_list_0", R.layout.dialog_report_reason_list);
        }
    }


    static {
        // Indices run densely from 1 to 215: 1..212 in alphabetical layout order, 213..215 added
        // after. Each must match the case label for the same layout in the switch. No index may be
        // 0, because 0 is what an absent key returns.
        layoutIdMap.put(R.layout.activity_account_settings, 1);
        // SparseIntArray keeps its keys sorted by the integer layout id, not by insertion order,
        // so the alphabetical order of these puts matters only for the index values they assign.
        layoutIdMap.put(R.layout.activity_banned, 2);
        layoutIdMap.put(R.layout.activity_code_of_conduct, 3);
        layoutIdMap.put(R.layout.activity_country_selection, 4);
        layoutIdMap.put(R.layout.activity_daily_set_of_likes, 5);
        layoutIdMap.put(R.layout.activity_feed_filter, 6);
        layoutIdMap.put(R.layout.activity_feed_profile, 7);
        layoutIdMap.put(R.layout.activity_feed_profile_medias, 8);
        layoutIdMap.put(R.layout.activity_forgot_password, 9);
        layoutIdMap.put(R.layout.activity_get_coins, 10);
        layoutIdMap.put(R.layout.activity_inbox_blocked_users, 11);
        layoutIdMap.put(R.layout.activity_inbox_conversation, 12);
        layoutIdMap.put(R.layout.activity_input_location, 13);
        layoutIdMap.put(R.layout.activity_invite_friend, 14);
        layoutIdMap.put(R.layout.activity_language_setting, 15);
        // activity_login gets 16, and case 16 in getDataBinder is the one that checks its tag;
        // changing either number alone would send this layout to another layout's case.
        layoutIdMap.put(R.layout.activity_login, 16);
        layoutIdMap.put(R.layout.activity_main, 17);
        layoutIdMap.put(R.layout.activity_media_viewer, 18);
        layoutIdMap.put(R.layout.activity_medias_guidelines, 19);
        layoutIdMap.put(R.layout.activity_my_fans, 20);
        layoutIdMap.put(R.layout.activity_new_user_tips, 21);
        layoutIdMap.put(R.layout.activity_notifications, 22);
        layoutIdMap.put(R.layout.activity_people_i_liked, 23);
        layoutIdMap.put(R.layout.activity_place_search, 24);
        layoutIdMap.put(R.layout.activity_power_account, 25);
        layoutIdMap.put(R.layout.activity_power_account_policy, 26);
        layoutIdMap.put(R.layout.activity_preview_media, 27);
        layoutIdMap.put(R.layout.activity_privacy_policy, 28);
        layoutIdMap.put(R.layout.activity_profile_edit, 29);
        layoutIdMap.put(R.layout.activity_push_notification_config, 30);
        layoutIdMap.put(R.layout.activity_random_reward, 31);
        layoutIdMap.put(R.layout.activity_reset_password, 32);
        layoutIdMap.put(R.layout.activity_safety_hub, 33);
        layoutIdMap.put(R.layout.activity_sign_up, 34);
        layoutIdMap.put(R.layout.activity_signup_info, 35);
        layoutIdMap.put(R.layout.activity_splash_screen, 36);
        layoutIdMap.put(R.layout.activity_term_conditions, 37);
        layoutIdMap.put(R.layout.activity_tutorial, 38);
        layoutIdMap.put(R.layout.activity_verify_account, 39);
        layoutIdMap.put(R.layout.activity_verify_photo, 40);
        layoutIdMap.put(R.layout.activity_web_view, 41);
        layoutIdMap.put(R.layout.activity_who_viewed_me, 42);
        layoutIdMap.put(R.layout.dialog_change_password_success, 43);
        layoutIdMap.put(R.layout.dialog_common_error_layout, 44);
        layoutIdMap.put(R.layout.dialog_confirm, 45);
        layoutIdMap.put(R.layout.dialog_delete_account, 46);
        layoutIdMap.put(R.layout.dialog_encountered, 47);
        layoutIdMap.put(R.layout.dialog_feed_user_status, 48);
        layoutIdMap.put(R.layout.dialog_flash_message_preview, 49);
        layoutIdMap.put(R.layout.dialog_free_chat_confirm, 50);
        layoutIdMap.put(R.layout.dialog_login_bonus, 51);
        layoutIdMap.put(R.layout.dialog_matching, 52);
        layoutIdMap.put(R.layout.dialog_multi_say_hi, 53);
        layoutIdMap.put(R.layout.dialog_out_of_coin, 54);
        layoutIdMap.put(R.layout.dialog_photos_viewpager, 55);
        layoutIdMap.put(R.layout.dialog_prevent_upload_media, 56);
        layoutIdMap.put(R.layout.dialog_question_and_answer, 57);
        layoutIdMap.put(R.layout.dialog_question_select, 58);
        layoutIdMap.put(R.layout.dialog_random_offer_discount_expired, 59);
        layoutIdMap.put(R.layout.dialog_remind_info, 60);
        layoutIdMap.put(R.layout.dialog_require_about, 61);
        layoutIdMap.put(R.layout.dialog_require_education, 62);
        layoutIdMap.put(R.layout.dialog_require_media, 63);
        layoutIdMap.put(R.layout.dialog_require_personality, 64);
        layoutIdMap.put(R.layout.dialog_require_profession, 65);
        layoutIdMap.put(R.layout.dialog_require_zodiac, 66);
        layoutIdMap.put(R.layout.dialog_retry, 67);
        layoutIdMap.put(R.layout.dialog_rewarded_video_outofcoins, 68);
        layoutIdMap.put(R.layout.dialog_sale_event_campaign, 69);
        layoutIdMap.put(R.layout.dialog_say_hi_confirm, 70);
        layoutIdMap.put(R.layout.dialog_say_hi_reward, 71);
        layoutIdMap.put(R.layout.dialog_simple, 72);
        layoutIdMap.put(R.layout.dialog_test_mode, 73);
        layoutIdMap.put(R.layout.dialog_under_maintenance, 74);
        layoutIdMap.put(R.layout.dialog_unlock_fan_confirm, 75);
        layoutIdMap.put(R.layout.dialog_unlock_viewed_me_confirm, 76);
        layoutIdMap.put(R.layout.dialog_unmatch_explanation, 77);
        layoutIdMap.put(R.layout.dialog_warning_info, 78);
        // Index 79 falls between the dialog_ and fragment_ runs because "forgot" sorts there
        // alphabetically; its case label is also 79.
        layoutIdMap.put(R.layout.forgot_email_sent_dialog, 79);
        layoutIdMap.put(R.layout.fragment_account_settings, 80);
        layoutIdMap.put(R.layout.fragment_ad_overlay_dialog, 81);
        layoutIdMap.put(R.layout.fragment_ai_about_me_generator, 82);
        layoutIdMap.put(R.layout.fragment_ai_icebreaker_generator, 83);
        layoutIdMap.put(R.layout.fragment_camera, 84);
        layoutIdMap.put(R.layout.fragment_camera_verify_photo, 85);
        layoutIdMap.put(R.layout.fragment_change_password, 86);
        layoutIdMap.put(R.layout.fragment_cs_bad_feedback, 87);
        layoutIdMap.put(R.layout.fragment_cs_feedback, 88);
        layoutIdMap.put(R.layout.fragment_cs_happy_feedback, 89);
        layoutIdMap.put(R.layout.fragment_feed_filter, 90);
        layoutIdMap.put(R.layout.fragment_feed_profile, 91);
        layoutIdMap.put(R.layout.fragment_feed_profile_media_item, 92);
        layoutIdMap.put(R.layout.fragment_forgot_password, 93);
        layoutIdMap.put(R.layout.fragment_inbox, 94);
        layoutIdMap.put(R.layout.fragment_inbox_blocked_users, 95);
        layoutIdMap.put(R.layout.fragment_inbox_charm, 96);
        layoutIdMap.put(R.layout.fragment_inbox_conversation, 97);
        layoutIdMap.put(R.layout.fragment_inbox_conversations, 98);
        layoutIdMap.put(R.layout.fragment_input_location, 99);
        layoutIdMap.put(R.layout.fragment_location_enable_dialog, 100);
        layoutIdMap.put(R.layout.fragment_login, 101);
        layoutIdMap.put(R.layout.fragment_me, 102);
        layoutIdMap.put(R.layout.fragment_meet, 103);
        layoutIdMap.put(R.layout.fragment_meet_cards, 104);
        layoutIdMap.put(R.layout.fragment_name_age_selection, 105);
        layoutIdMap.put(R.layout.fragment_notification, 106);
        layoutIdMap.put(R.layout.fragment_notifications, 107);
        layoutIdMap.put(R.layout.fragment_photo_review, 108);
        layoutIdMap.put(R.layout.fragment_place_search, 109);
        // The bare fragment_profile_edit gets 110, ahead of fragment_profile_edit_basics at 111,
        // because a name that is a prefix of another sorts first.
        layoutIdMap.put(R.layout.fragment_profile_edit, 110);
        layoutIdMap.put(R.layout.fragment_profile_edit_basics, 111);
        layoutIdMap.put(R.layout.fragment_profile_edit_general, 112);
        layoutIdMap.put(R.layout.fragment_profile_edit_interest, 113);
        layoutIdMap.put(R.layout.fragment_profile_edit_languages_i_know, 114);
        layoutIdMap.put(R.layout.fragment_profile_edit_lifestyle, 115);
        layoutIdMap.put(R.layout.fragment_profile_edit_relationship, 116);
        layoutIdMap.put(R.layout.fragment_profile_edit_religion, 117);
        layoutIdMap.put(R.layout.fragment_profile_edit_tag, 118);
        layoutIdMap.put(R.layout.fragment_profile_media, 119);
        layoutIdMap.put(R.layout.fragment_profile_medias_action, 120);
        layoutIdMap.put(R.layout.fragment_push_notification_config, 121);
        layoutIdMap.put(R.layout.fragment_random_reward, 122);
        layoutIdMap.put(R.layout.fragment_set_password, 123);
        layoutIdMap.put(R.layout.fragment_signup_info, 124);
        layoutIdMap.put(R.layout.fragment_unlock_success, 125);
        layoutIdMap.put(R.layout.fragment_upload_photo_dialog, 126);
        layoutIdMap.put(R.layout.fragment_verify_photo, 127);
        layoutIdMap.put(R.layout.fragment_video_review, 128);
        layoutIdMap.put(R.layout.fragment_webview, 129);
        layoutIdMap.put(R.layout.fragment_who_online, 130);
        layoutIdMap.put(R.layout.layout_encounter_fragment, 131);
        layoutIdMap.put(R.layout.layout_ice_break_item, 132);
        layoutIdMap.put(R.layout.layout_inbox_encounter, 133);
        layoutIdMap.put(R.layout.layout_inbox_encounter_collapsed, 134);
        layoutIdMap.put(R.layout.layout_inbox_reminded, 135);
        layoutIdMap.put(R.layout.layout_inbox_source, 136);
        layoutIdMap.put(R.layout.layout_logout_confirm, 137);
        layoutIdMap.put(R.layout.layout_media_item, 138);
        layoutIdMap.put(R.layout.layout_meet_card_tutorial, 139);
        layoutIdMap.put(R.layout.layout_mode_item, 140);
        layoutIdMap.put(R.layout.layout_native_ad_grid, 141);
        layoutIdMap.put(R.layout.layout_native_ad_profile_full, 142);
        layoutIdMap.put(R.layout.layout_newface_item, 143);
        layoutIdMap.put(R.layout.layout_power_account_expired, 144);
        layoutIdMap.put(R.layout.layout_power_account_package, 145);
        layoutIdMap.put(R.layout.layout_power_account_retry, 146);
        layoutIdMap.put(R.layout.layout_public_profile_required, 147);
        layoutIdMap.put(R.layout.layout_sale_event_campaign_card, 148);
        layoutIdMap.put(R.layout.layout_set_password_confirm, 149);
        layoutIdMap.put(R.layout.layout_successfully_purchase_pa_dialog, 150);
        layoutIdMap.put(R.layout.layout_upgrade_account_looking_for_countries, 151);
        layoutIdMap.put(R.layout.layout_verify_photo_explanation, 152);
        layoutIdMap.put(R.layout.meet_skeleton_view, 153);
        layoutIdMap.put(R.layout.photo_fragment, 154);
        layoutIdMap.put(R.layout.top_sheet_dialog, 155);
        layoutIdMap.put(R.layout.tw_checkable_country_item, 156);
        layoutIdMap.put(R.layout.view_ai_keyword_item, 157);
        layoutIdMap.put(R.layout.view_ai_suggestion_active_item, 158);
        layoutIdMap.put(R.layout.view_ai_suggestion_item, 159);
        layoutIdMap.put(R.layout.view_app_bar_layout, 160);
        layoutIdMap.put(R.layout.view_blocked_user_item, 161);
        layoutIdMap.put(R.layout.view_charm_item, 162);
        layoutIdMap.put(R.layout.view_coin_item, 163);
        layoutIdMap.put(R.layout.view_coin_item_dialog, 164);
        layoutIdMap.put(R.layout.view_conversation_item, 165);
        layoutIdMap.put(R.layout.view_daily_set_of_like_item, 166);
        layoutIdMap.put(R.layout.view_feed_footer, 167);
        layoutIdMap.put(R.layout.view_feed_header, 168);
        layoutIdMap.put(R.layout.view_feed_hot_pick_no_video, 169);
        layoutIdMap.put(R.layout.view_feed_hot_pick_photo, 170);
        layoutIdMap.put(R.layout.view_feed_hot_pick_video, 171);
        layoutIdMap.put(R.layout.view_feed_my_fan_no_video, 172);
        layoutIdMap.put(R.layout.view_feed_my_fan_photo, 173);
        layoutIdMap.put(R.layout.view_feed_my_fan_video, 174);
        layoutIdMap.put(R.layout.view_feed_no_video, 175);
        layoutIdMap.put(R.layout.view_feed_online_no_video, 176);
        layoutIdMap.put(R.layout.view_feed_online_photo, 177);
        layoutIdMap.put(R.layout.view_feed_online_video, 178);
        layoutIdMap.put(R.layout.view_feed_people_i_liked_no_video, 179);
        layoutIdMap.put(R.layout.view_feed_people_i_liked_photo, 180);
        layoutIdMap.put(R.layout.view_feed_people_i_liked_video, 181);
        layoutIdMap.put(R.layout.view_feed_photo, 182);
        layoutIdMap.put(R.layout.view_feed_video, 183);
        layoutIdMap.put(R.layout.view_gdpr, 184);
        layoutIdMap.put(R.layout.view_get_coins, 185);
        layoutIdMap.put(R.layout.view_inbox_native_ad, 186);
        layoutIdMap.put(R.layout.view_inbox_power_account_ad_item, 187);
        layoutIdMap.put(R.layout.view_inbox_tab_his, 188);
        layoutIdMap.put(R.layout.view_inbox_tab_messages, 189);
        layoutIdMap.put(R.layout.view_introduce_description, 190);
        layoutIdMap.put(R.layout.view_link_account_pager_item, 191);
        layoutIdMap.put(R.layout.view_media_popup_menu_window, 192);
        layoutIdMap.put(R.layout.view_new_user_tip_item, 193);
        layoutIdMap.put(R.layout.view_notification_item, 194);
        layoutIdMap.put(R.layout.view_notification_sale_event_item, 195);
        layoutIdMap.put(R.layout.view_place_detail, 196);
        layoutIdMap.put(R.layout.view_power_account, 197);
        layoutIdMap.put(R.layout.view_power_account_feature_item, 198);
        layoutIdMap.put(R.layout.view_power_account_feature_text_item, 199);
        layoutIdMap.put(R.layout.view_power_account_subscription_item, 200);
        layoutIdMap.put(R.layout.view_profile_property_item, 201);
        layoutIdMap.put(R.layout.view_profile_property_selectable_item, 202);
        layoutIdMap.put(R.layout.view_profile_property_selected_item, 203);
        layoutIdMap.put(R.layout.view_profile_question_answer_item, 204);
        layoutIdMap.put(R.layout.view_profile_question_item, 205);
        layoutIdMap.put(R.layout.view_report_user_list_item, 206);
        layoutIdMap.put(R.layout.view_safety_tip, 207);
        layoutIdMap.put(R.layout.view_sale_event_campaign_feature_item, 208);
        layoutIdMap.put(R.layout.view_sayhi_item, 209);
        layoutIdMap.put(R.layout.view_system_message_item, 210);
        layoutIdMap.put(R.layout.view_user_media_item, 211);
        layoutIdMap.put(R.layout.view_user_media_placeholder_item, 212);
        // Though alphabetically among the dialog_ entries, this layout maps to 213, and case 213
        // builds its binding. Slotting it in alphabetically instead would shift every later index
        // and case label by one.
        layoutIdMap.put(R.layout.dialog_report_reason, 213);
        // A put with a key already present would overwrite the earlier index instead of adding a
        // new one, so each layout must appear here exactly once.
        layoutIdMap.put(R.layout.dialog_report_reason_free_text, 214);
        // 215 is the highest index, equal to the capacity given to layoutIdMap and the HashMap. A
        // new layout takes 216, plus a new case and a new tag entry.
        layoutIdMap.put(R.layout.dialog_report_reason_list, 215);
    }

    /**
     * Builds a new list on every call; nothing is cached, so each call also creates five new
     * mapper objects. The initial capacity of 5 equals the number of adds below.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
        // The list keeps the add order: the androidx baseAdapters mapper first, then the
        // com.airbnb.epoxy.databinding mapper, then three com.mingle package mappers.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.airbnb.epoxy.databinding.DataBinderMapperImpl());
        result.add(new com.mingle.global.DataBinderMapperImpl());
        result.add(new com.mingle.inbox.DataBinderMapperImpl());
        result.add(new com.mingle.sticker.DataBinderMapperImpl());
        return result;
    }

    /**
     * Resolves in two steps: layoutIdMap turns the layout id into the local index, and the switch
     * picks one constructor by that index. An id with no positive index returns null without
     * reading the tag. A known id with a null tag throws RuntimeException, a known id with any
     * other wrong tag throws IllegalArgumentException, and otherwise a new binding is built on
     * every call.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example R.layout.activity_main gives 17, which selects the activity_main case; any
        // id that was never put skips the whole block below.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        // Testing > 0 rather than != 0 would also reject a negative result, though no put in this
        // class stores one.
        if (localizedLayoutId > 0) {
            // The tag is read once and reused by whichever case runs. Only the root view passed in
            // is inspected here, not its children.
            final Object tag = view.getTag();
            // Checked before the switch so that every known layout reports a missing tag the same
            // way, with a RuntimeException rather than a layout-specific IllegalArgumentException.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Case order in this switch is not numeric and has no effect on which case runs. Each
            // index from 1 to 215 appears once as a label, so every index layoutIdMap can return
            // ends in a return or a throw.
            switch (localizedLayoutId) {
                // Index 17 comes from activity_main in layoutIdMap. The tag must equal
                // "layout/activity_main_0" character for character; the comparison is
                // case-sensitive and allows no prefix or suffix match.
                case 17: {
                    if ("layout/activity_main_0".equals(tag)) {
                        // A new binding object is created on each call, and this method keeps no
                        // reference to it.
                        return new ActivityMainBindingImpl(bindingComponent, view);
                    }
                    // String.equals returns false for any tag that is not a String, so a tag of
                    // another type also lands here, and its toString appears in the message.
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }

                // Index 16 is activity_login. fragment_login has its own index 101 and tag, so a
                // view tagged for one of these layouts cannot be bound as the other.
                case 16: {
                    if ("layout/activity_login_0".equals(tag)) {
                        return new ActivityLoginBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
                }

                // Index 34 is activity_sign_up, with an underscore between sign and up.
                // activity_signup_info is a separate layout at 35, and its tag does not pass this
                // check.
                case 34: {
                    if ("layout/activity_sign_up_0".equals(tag)) {
                        return new ActivitySignUpBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_sign_up is invalid. Received: " + tag);
                }

                // Index 15 is activity_language_setting. Passing its id with a view tagged for any
                // other layout throws here rather than building a mismatched binding.
                case 15: {
                    if ("layout/activity_language_setting_0".equals(tag)) {
                        return new ActivityLanguageSettingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_language_setting is invalid. Received: " + tag);
                }

                // Index 43 is the first dialog_ entry in layoutIdMap. The expected tag repeats the
                // layout name between "layout/" and "_0".
                case 43: {
                    if ("layout/dialog_change_password_success_0".equals(tag)) {
                        return new DialogChangePasswordSuccessBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_change_password_success is invalid. Received: " + tag);
                }

                // Index 9 is activity_forgot_password. fragment_forgot_password at 93 uses a
                // different tag string, so each layout accepts only its own.
                case 9: {
                    if ("layout/activity_forgot_password_0".equals(tag)) {
                        return new ActivityForgotPasswordBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_forgot_password is invalid. Received: " + tag);
                }

                // Index 32 is activity_reset_password. On a mismatch the message names the layout
                // and echoes the received tag, which shows which layout the root view actually
                // came from.
                case 32: {
                    if ("layout/activity_reset_password_0".equals(tag)) {
                        return new ActivityResetPasswordBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_reset_password is invalid. Received: " + tag);
                }

                // Index 118 is fragment_profile_edit_tag, the last of the fragment_profile_edit
                // group that starts at 110 with the bare fragment_profile_edit.
                case 118: {
                    if ("layout/fragment_profile_edit_tag_0".equals(tag)) {
                        return new FragmentProfileEditTagBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit_tag is invalid. Received: " + tag);
                }

                // Index 116 is fragment_profile_edit_relationship. It sorts after lifestyle (115)
                // and before religion (117), which is how its number was assigned.
                case 116: {
                    if ("layout/fragment_profile_edit_relationship_0".equals(tag)) {
                        return new FragmentProfileEditRelationshipBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit_relationship is invalid. Received: " + tag);
                }

                // Index 87 is fragment_cs_bad_feedback. The three cs layouts take 87, 88 and 89 in
                // alphabetical order: bad, plain feedback, happy.
                case 87: {
                    if ("layout/fragment_cs_bad_feedback_0".equals(tag)) {
                        return new FragmentCsBadFeedbackBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cs_bad_feedback is invalid. Received: " + tag);
                }

                // Index 49 is dialog_flash_message_preview. As in every case, a matching tag
                // returns at once, so the throw below runs only on a mismatch.
                case 49: {
                    if ("layout/dialog_flash_message_preview_0".equals(tag)) {
                        return new DialogFlashMessagePreviewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_flash_message_preview is invalid. Received: " + tag);
                }

                // Index 101 is fragment_login. The tag "layout/activity_login_0", which case 16
                // accepts, is rejected here.
                case 101: {
                    if ("layout/fragment_login_0".equals(tag)) {
                        return new FragmentLoginBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
                }

                // Index 65 is dialog_require_profession, one of six dialog_require_ layouts
                // numbered 61 to 66 in alphabetical order.
                case 65: {
                    if ("layout/dialog_require_profession_0".equals(tag)) {
                        return new DialogRequireProfessionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_require_profession is invalid. Received: " + tag);
                }

                // Index 184 is view_gdpr. The short name still follows the same tag pattern, and
                // getLayoutId("layout/view_gdpr_0") maps back to its id.
                case 184: {
                    if ("layout/view_gdpr_0".equals(tag)) {
                        return new ViewGdprBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_gdpr is invalid. Received: " + tag);
                }

                // Index 161 is view_blocked_user_item. fragment_inbox_blocked_users at 95 and
                // activity_inbox_blocked_users at 11 each have their own tag and case.
                case 161: {
                    if ("layout/view_blocked_user_item_0".equals(tag)) {
                        return new ViewBlockedUserItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_blocked_user_item is invalid. Received: " + tag);
                }

                // Index 134 is layout_inbox_encounter_collapsed. layout_inbox_encounter sorts
                // first and took 133, so this longer name is one higher.
                case 134: {
                    if ("layout/layout_inbox_encounter_collapsed_0".equals(tag)) {
                        return new LayoutInboxEncounterCollapsedBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_inbox_encounter_collapsed is invalid. Received: " + tag);
                }

                // Index 197 is view_power_account, the first of four view_power_account layouts
                // numbered 197 to 200.
                case 197: {
                    if ("layout/view_power_account_0".equals(tag)) {
                        return new ViewPowerAccountBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_power_account is invalid. Received: " + tag);
                }

                // Index 200 is view_power_account_subscription_item, the last of that group;
                // "subscription" sorts after "feature_text_item" at 199.
                case 200: {
                    if ("layout/view_power_account_subscription_item_0".equals(tag)) {
                        return new ViewPowerAccountSubscriptionItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_power_account_subscription_item is invalid. Received: " + tag);
                }

                // Index 207 is view_safety_tip. activity_safety_hub at 33 is a separate layout
                // with a separate tag.
                case 207: {
                    if ("layout/view_safety_tip_0".equals(tag)) {
                        return new ViewSafetyTipBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_safety_tip is invalid. Received: " + tag);
                }

                // Index 82 is fragment_ai_about_me_generator. fragment_ai_icebreaker_generator
                // follows at 83 because "about" sorts before "icebreaker".
                case 82: {
                    if ("layout/fragment_ai_about_me_generator_0".equals(tag)) {
                        return new FragmentAiAboutMeGeneratorBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ai_about_me_generator is invalid. Received: " + tag);
                }

                // Index 192 is view_media_popup_menu_window. The binding receives the tagged root
                // view as given; no child view is checked in this method.
                case 192: {
                    if ("layout/view_media_popup_menu_window_0".equals(tag)) {
                        return new ViewMediaPopupMenuWindowBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_media_popup_menu_window is invalid. Received: " + tag);
                }

                // Index 46 is dialog_delete_account. A null tag never reaches this case, having
                // already been rejected before the switch.
                case 46: {
                    if ("layout/dialog_delete_account_0".equals(tag)) {
                        return new DialogDeleteAccountBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_delete_account is invalid. Received: " + tag);
                }

                // Index 206 is view_report_user_list_item. It is a separate layout from the
                // dialog_report_reason layouts at 213 to 215, despite the shared word.
                case 206: {
                    if ("layout/view_report_user_list_item_0".equals(tag)) {
                        return new ViewReportUserListItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_report_user_list_item is invalid. Received: " + tag);
                }

                // Index 79 is forgot_email_sent_dialog. Its name starts with "forgot", so it sits
                // between the dialog_ run ending at 78 and the fragment_ run starting at 80.
                case 79: {
                    if ("layout/forgot_email_sent_dialog_0".equals(tag)) {
                        return new ForgotEmailSentDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for forgot_email_sent_dialog is invalid. Received: " + tag);
                }

                // Index 174 is view_feed_my_fan_video. The my_fan trio is numbered no_video 172,
                // photo 173, video 174.
                case 174: {
                    if ("layout/view_feed_my_fan_video_0".equals(tag)) {
                        return new ViewFeedMyFanVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_my_fan_video is invalid. Received: " + tag);
                }

                // Index 89 is fragment_cs_happy_feedback, the third of the cs feedback layouts
                // after bad (87) and plain (88).
                case 89: {
                    if ("layout/fragment_cs_happy_feedback_0".equals(tag)) {
                        return new FragmentCsHappyFeedbackBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cs_happy_feedback is invalid. Received: " + tag);
                }

                // Index 194 is view_notification_item. view_notification_sale_event_item is 195
                // and is matched only by its own longer tag.
                case 194: {
                    if ("layout/view_notification_item_0".equals(tag)) {
                        return new ViewNotificationItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_notification_item is invalid. Received: " + tag);
                }

                // Index 47 is dialog_encountered. If a view tagged for another layout arrives, the
                // exception text shows both this layout's name and the foreign tag.
                case 47: {
                    if ("layout/dialog_encountered_0".equals(tag)) {
                        return new DialogEncounteredBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_encountered is invalid. Received: " + tag);
                }

                // Index 191 is view_link_account_pager_item. A tag of another type, such as an
                // Integer, never equals the String literal and is rejected here.
                case 191: {
                    if ("layout/view_link_account_pager_item_0".equals(tag)) {
                        return new ViewLinkAccountPagerItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_link_account_pager_item is invalid. Received: " + tag);
                }

                // Index 31 is activity_random_reward. fragment_random_reward is 122, with its own
                // check.
                case 31: {
                    if ("layout/activity_random_reward_0".equals(tag)) {
                        return new ActivityRandomRewardBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_random_reward is invalid. Received: " + tag);
                }

                // Index 142 is layout_native_ad_profile_full. layout_native_ad_grid is 141, since
                // "grid" sorts before "profile_full".
                case 142: {
                    if ("layout/layout_native_ad_profile_full_0".equals(tag)) {
                        return new LayoutNativeAdProfileFullBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_native_ad_profile_full is invalid. Received: " + tag);
                }

                // Index 136 is layout_inbox_source, the last of the layout_inbox_ layouts numbered
                // 133 to 136.
                case 136: {
                    if ("layout/layout_inbox_source_0".equals(tag)) {
                        return new LayoutInboxSourceBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_inbox_source is invalid. Received: " + tag);
                }

                // Index 51 is dialog_login_bonus. Returning here ends the method; nothing after
                // the switch runs for a matched tag.
                case 51: {
                    if ("layout/dialog_login_bonus_0".equals(tag)) {
                        return new DialogLoginBonusBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_login_bonus is invalid. Received: " + tag);
                }

                // Index 185 is view_get_coins. activity_get_coins at 10 shares the suffix, but its
                // tag begins with "layout/activity_" and fails this comparison.
                case 185: {
                    if ("layout/view_get_coins_0".equals(tag)) {
                        return new ViewGetCoinsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_get_coins is invalid. Received: " + tag);
                }

                // Index 78 is dialog_warning_info, the last dialog_ entry in the alphabetical run;
                // the report-reason dialogs were given 213 to 215 instead.
                case 78: {
                    if ("layout/dialog_warning_info_0".equals(tag)) {
                        return new DialogWarningInfoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_warning_info is invalid. Received: " + tag);
                }

                // Index 93 is fragment_forgot_password. The activity layout of the same name
                // suffix is case 9, and neither accepts the other's tag.
                case 93: {
                    if ("layout/fragment_forgot_password_0".equals(tag)) {
                        return new FragmentForgotPasswordBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_forgot_password is invalid. Received: " + tag);
                }

                // Index 90 is fragment_feed_filter, paired by name with activity_feed_filter at 6;
                // each checks only its own tag.
                case 90: {
                    if ("layout/fragment_feed_filter_0".equals(tag)) {
                        return new FragmentFeedFilterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_feed_filter is invalid. Received: " + tag);
                }

                // Index 97 is fragment_inbox_conversation, singular. The plural
                // fragment_inbox_conversations at 98 differs by one letter, and exact equality
                // keeps them apart.
                case 97: {
                    if ("layout/fragment_inbox_conversation_0".equals(tag)) {
                        return new FragmentInboxConversationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_inbox_conversation is invalid. Received: " + tag);
                }

                // Index 19 is activity_medias_guidelines. The plural "medias" must appear in the
                // tag exactly as written.
                case 19: {
                    if ("layout/activity_medias_guidelines_0".equals(tag)) {
                        return new ActivityMediasGuidelinesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_medias_guidelines is invalid. Received: " + tag);
                }

                // Index 167 is view_feed_footer. view_feed_header is 168 because "footer" sorts
                // first.
                case 167: {
                    if ("layout/view_feed_footer_0".equals(tag)) {
                        return new ViewFeedFooterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_footer is invalid. Received: " + tag);
                }

                // Index 29 is activity_profile_edit. fragment_profile_edit and its sections start
                // at 110 and never reach this case.
                case 29: {
                    if ("layout/activity_profile_edit_0".equals(tag)) {
                        return new ActivityProfileEditBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_profile_edit is invalid. Received: " + tag);
                }

                // Index 60 is dialog_remind_info. A wrong tag raises IllegalArgumentException,
                // which is a RuntimeException subclass, so a handler for RuntimeException catches
                // both failure kinds.
                case 60: {
                    if ("layout/dialog_remind_info_0".equals(tag)) {
                        return new DialogRemindInfoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_remind_info is invalid. Received: " + tag);
                }

                // Index 195 is view_notification_sale_event_item. Its tag contains the full layout
                // name, so the shorter notification item's tag cannot match it.
                case 195: {
                    if ("layout/view_notification_sale_event_item_0".equals(tag)) {
                        return new ViewNotificationSaleEventItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_notification_sale_event_item is invalid. Received: " + tag);
                }

                // Index 140 is layout_mode_item. Each call with this layout and a matching tag
                // yields a distinct binding object over the given view.
                case 140: {
                    if ("layout/layout_mode_item_0".equals(tag)) {
                        return new LayoutModeItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_mode_item is invalid. Received: " + tag);
                }

                // Index 147 is layout_public_profile_required. The tag literal here, the key in
                // the tag table and the layout's file name have to agree for lookups in both
                // directions to succeed.
                case 147: {
                    if ("layout/layout_public_profile_required_0".equals(tag)) {
                        return new LayoutPublicProfileRequiredBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_public_profile_required is invalid. Received: " + tag);
                }

                // Index 114 is fragment_profile_edit_languages_i_know. Its tag is the longest in
                // the profile-edit group but follows the same "layout/" + name + "_0" pattern.
                case 114: {
                    if ("layout/fragment_profile_edit_languages_i_know_0".equals(tag)) {
                        return new FragmentProfileEditLanguagesIKnowBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit_languages_i_know is invalid. Received: " + tag);
                }

                // Index 205 is view_profile_question_item. view_profile_question_answer_item takes
                // 204 because "answer" sorts before "item".
                case 205: {
                    if ("layout/view_profile_question_item_0".equals(tag)) {
                        return new ViewProfileQuestionItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_profile_question_item is invalid. Received: " + tag);
                }

                // Index 164 is view_coin_item_dialog, one above view_coin_item at 163, since the
                // shorter name sorts first.
                case 164: {
                    if ("layout/view_coin_item_dialog_0".equals(tag)) {
                        return new ViewCoinItemDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_coin_item_dialog is invalid. Received: " + tag);
                }

                // Index 137 is layout_logout_confirm. The tag is checked once, and the binding is
                // built only after the check passes.
                case 137: {
                    if ("layout/layout_logout_confirm_0".equals(tag)) {
                        return new LayoutLogoutConfirmBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_logout_confirm is invalid. Received: " + tag);
                }

                // Index 166 is view_daily_set_of_like_item, with singular "like";
                // activity_daily_set_of_likes at 5 uses the plural, and the two tags differ
                // accordingly.
                case 166: {
                    if ("layout/view_daily_set_of_like_item_0".equals(tag)) {
                        return new ViewDailySetOfLikeItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_daily_set_of_like_item is invalid. Received: " + tag);
                }

                // Index 42 is activity_who_viewed_me, the last activity_ layout; the dialog_
                // entries start at 43.
                case 42: {
                    if ("layout/activity_who_viewed_me_0".equals(tag)) {
                        return new ActivityWhoViewedMeBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_who_viewed_me is invalid. Received: " + tag);
                }

                // Index 63 is dialog_require_media, the third of the dialog_require_ run after
                // about (61) and education (62).
                case 63: {
                    if ("layout/dialog_require_media_0".equals(tag)) {
                        return new DialogRequireMediaBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_require_media is invalid. Received: " + tag);
                }

                // Index 77 is dialog_unmatch_explanation. Like every other case it either returns
                // or throws, so control never falls into the next case.
                case 77: {
                    if ("layout/dialog_unmatch_explanation_0".equals(tag)) {
                        return new DialogUnmatchExplanationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_unmatch_explanation is invalid. Received: " + tag);
                }

                // Index 188 is view_inbox_tab_his. view_inbox_tab_messages is 189 and has its own
                // case.
                case 188: {
                    if ("layout/view_inbox_tab_his_0".equals(tag)) {
                        return new ViewInboxTabHisBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_inbox_tab_his is invalid. Received: " + tag);
                }

                // Index 62 is dialog_require_education, between about (61) and media (63) in the
                // require run.
                case 62: {
                    if ("layout/dialog_require_education_0".equals(tag)) {
                        return new DialogRequireEducationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_require_education is invalid. Received: " + tag);
                }

                // Index 125 is fragment_unlock_success. A tag with a different trailing number,
                // such as "_1" instead of "_0", is rejected like any other mismatch.
                case 125: {
                    if ("layout/fragment_unlock_success_0".equals(tag)) {
                        return new FragmentUnlockSuccessBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_unlock_success is invalid. Received: " + tag);
                }

                // Index 59 is dialog_random_offer_discount_expired. The expected tag is built from
                // the full layout name, with no abbreviation.
                case 59: {
                    if ("layout/dialog_random_offer_discount_expired_0".equals(tag)) {
                        return new DialogRandomOfferDiscountExpiredBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_random_offer_discount_expired is invalid. Received: " + tag);
                }

                // Index 163 is view_coin_item. Its dialog variant is 164; a view tagged for that
                // variant throws here.
                case 163: {
                    if ("layout/view_coin_item_0".equals(tag)) {
                        return new ViewCoinItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_coin_item is invalid. Received: " + tag);
                }

                // Index 112 is fragment_profile_edit_general, after basics (111) and before
                // interest (113).
                case 112: {
                    if ("layout/fragment_profile_edit_general_0".equals(tag)) {
                        return new FragmentProfileEditGeneralBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit_general is invalid. Received: " + tag);
                }

                // Index 117 is fragment_profile_edit_religion, which sorts after relationship
                // (116) and before tag (118).
                case 117: {
                    if ("layout/fragment_profile_edit_religion_0".equals(tag)) {
                        return new FragmentProfileEditReligionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit_religion is invalid. Received: " + tag);
                }

                // Index 111 is fragment_profile_edit_basics, the first section after the bare
                // fragment_profile_edit at 110.
                case 111: {
                    if ("layout/fragment_profile_edit_basics_0".equals(tag)) {
                        return new FragmentProfileEditBasicsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit_basics is invalid. Received: " + tag);
                }

                // Index 70 is dialog_say_hi_confirm. dialog_say_hi_reward follows at 71, since
                // "confirm" sorts before "reward".
                case 70: {
                    if ("layout/dialog_say_hi_confirm_0".equals(tag)) {
                        return new DialogSayHiConfirmBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_say_hi_confirm is invalid. Received: " + tag);
                }

                // Index 158 is view_ai_suggestion_active_item. view_ai_suggestion_item is 159
                // because "active_item" sorts before "item".
                case 158: {
                    if ("layout/view_ai_suggestion_active_item_0".equals(tag)) {
                        return new ViewAiSuggestionActiveItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_ai_suggestion_active_item is invalid. Received: " + tag);
                }

                // Index 98 is fragment_inbox_conversations, plural. The singular layout at 97 is a
                // different tag and a different binding class.
                case 98: {
                    if ("layout/fragment_inbox_conversations_0".equals(tag)) {
                        return new FragmentInboxConversationsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_inbox_conversations is invalid. Received: " + tag);
                }

                // Index 189 is view_inbox_tab_messages, one above view_inbox_tab_his at 188.
                case 189: {
                    if ("layout/view_inbox_tab_messages_0".equals(tag)) {
                        return new ViewInboxTabMessagesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_inbox_tab_messages is invalid. Received: " + tag);
                }

                // Index 12 is activity_inbox_conversation. fragment_inbox_conversation at 97
                // shares the rest of the name but carries a different prefix in its tag.
                case 12: {
                    if ("layout/activity_inbox_conversation_0".equals(tag)) {
                        return new ActivityInboxConversationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_inbox_conversation is invalid. Received: " + tag);
                }

                // Index 74 is dialog_under_maintenance. A mismatched tag throws here rather than
                // returning null, so a caller cannot mistake it for an unknown layout.
                case 74: {
                    if ("layout/dialog_under_maintenance_0".equals(tag)) {
                        return new DialogUnderMaintenanceBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_under_maintenance is invalid. Received: " + tag);
                }

                // Index 35 is activity_signup_info, spelled "signup" without an underscore, unlike
                // activity_sign_up at 34.
                case 35: {
                    if ("layout/activity_signup_info_0".equals(tag)) {
                        return new ActivitySignupInfoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_signup_info is invalid. Received: " + tag);
                }

                // Index 154 is photo_fragment. Its name starts with "photo", so it sorts among the
                // p entries, well after the fragment_ run.
                case 154: {
                    if ("layout/photo_fragment_0".equals(tag)) {
                        return new PhotoFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for photo_fragment is invalid. Received: " + tag);
                }

                // Index 138 is layout_media_item. view_user_media_item at 211 is a separate layout
                // with its own tag.
                case 138: {
                    if ("layout/layout_media_item_0".equals(tag)) {
                        return new LayoutMediaItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_media_item is invalid. Received: " + tag);
                }

                // Index 186 is view_inbox_native_ad, one of three native-ad layouts along with
                // layout_native_ad_grid (141) and layout_native_ad_profile_full (142).
                case 186: {
                    if ("layout/view_inbox_native_ad_0".equals(tag)) {
                        return new ViewInboxNativeAdBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_inbox_native_ad is invalid. Received: " + tag);
                }

                // Index 148 is layout_sale_event_campaign_card. dialog_sale_event_campaign (69)
                // and view_sale_event_campaign_feature_item (208) are separate entries.
                case 148: {
                    if ("layout/layout_sale_event_campaign_card_0".equals(tag)) {
                        return new LayoutSaleEventCampaignCardBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_sale_event_campaign_card is invalid. Received: " + tag);
                }

                // Index 141 is layout_native_ad_grid. Its tag must not carry the profile_full
                // suffix, which belongs to 142.
                case 141: {
                    if ("layout/layout_native_ad_grid_0".equals(tag)) {
                        return new LayoutNativeAdGridBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_native_ad_grid is invalid. Received: " + tag);
                }

                // Index 187 is view_inbox_power_account_ad_item. It sorts between
                // view_inbox_native_ad (186) and view_inbox_tab_his (188).
                case 187: {
                    if ("layout/view_inbox_power_account_ad_item_0".equals(tag)) {
                        return new ViewInboxPowerAccountAdItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_inbox_power_account_ad_item is invalid. Received: " + tag);
                }

                // Index 173 is view_feed_my_fan_photo, the middle of the my_fan trio.
                case 173: {
                    if ("layout/view_feed_my_fan_photo_0".equals(tag)) {
                        return new ViewFeedMyFanPhotoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_my_fan_photo is invalid. Received: " + tag);
                }

                // Index 160 is view_app_bar_layout. The word "layout" inside the name is part of
                // the tag and has no special meaning to the comparison.
                case 160: {
                    if ("layout/view_app_bar_layout_0".equals(tag)) {
                        return new ViewAppBarLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_app_bar_layout is invalid. Received: " + tag);
                }

                // Index 157 is view_ai_keyword_item, the first view_ entry; "keyword" sorts before
                // "suggestion".
                case 157: {
                    if ("layout/view_ai_keyword_item_0".equals(tag)) {
                        return new ViewAiKeywordItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_ai_keyword_item is invalid. Received: " + tag);
                }

                // Index 133 is layout_inbox_encounter. A view tagged for the collapsed variant at
                // 134 throws here.
                case 133: {
                    if ("layout/layout_inbox_encounter_0".equals(tag)) {
                        return new LayoutInboxEncounterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_inbox_encounter is invalid. Received: " + tag);
                }

                // Index 113 is fragment_profile_edit_interest, which sits before languages_i_know
                // at 114.
                case 113: {
                    if ("layout/fragment_profile_edit_interest_0".equals(tag)) {
                        return new FragmentProfileEditInterestBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit_interest is invalid. Received: " + tag);
                }

                // Index 203 is view_profile_property_selected_item.
                // view_profile_property_selectable_item is 202 because "selecta" sorts before
                // "selecte".
                case 203: {
                    if ("layout/view_profile_property_selected_item_0".equals(tag)) {
                        return new ViewProfilePropertySelectedItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_profile_property_selected_item is invalid. Received: " + tag);
                }

                // Index 145 is layout_power_account_package, between expired (144) and retry
                // (146).
                case 145: {
                    if ("layout/layout_power_account_package_0".equals(tag)) {
                        return new LayoutPowerAccountPackageBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_power_account_package is invalid. Received: " + tag);
                }

                // Index 123 is fragment_set_password. layout_set_password_confirm at 149 has a
                // different tag and case.
                case 123: {
                    if ("layout/fragment_set_password_0".equals(tag)) {
                        return new FragmentSetPasswordBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_set_password is invalid. Received: " + tag);
                }

                // Index 169 is view_feed_hot_pick_no_video, the first of the hot_pick trio
                // numbered 169 to 171.
                case 169: {
                    if ("layout/view_feed_hot_pick_no_video_0".equals(tag)) {
                        return new ViewFeedHotPickNoVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_hot_pick_no_video is invalid. Received: " + tag);
                }

                // Index 55 is dialog_photos_viewpager. "viewpager" is one word in the tag and must
                // match exactly.
                case 55: {
                    if ("layout/dialog_photos_viewpager_0".equals(tag)) {
                        return new DialogPhotosViewpagerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_photos_viewpager is invalid. Received: " + tag);
                }

                // Index 14 is activity_invite_friend. A matched tag always produces a new binding
                // instance; the method never reuses an earlier one.
                case 14: {
                    if ("layout/activity_invite_friend_0".equals(tag)) {
                        return new ActivityInviteFriendBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_invite_friend is invalid. Received: " + tag);
                }

                // Index 109 is fragment_place_search. activity_place_search at 24 uses the
                // activity_ prefix in its tag and fails this check.
                case 109: {
                    if ("layout/fragment_place_search_0".equals(tag)) {
                        return new FragmentPlaceSearchBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_place_search is invalid. Received: " + tag);
                }

                // Index 84 is fragment_camera. fragment_camera_verify_photo at 85 has a longer
                // tag, so exact equality keeps them apart.
                case 84: {
                    if ("layout/fragment_camera_0".equals(tag)) {
                        return new FragmentCameraBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_camera is invalid. Received: " + tag);
                }

                // Index 144 is layout_power_account_expired, the first of three
                // layout_power_account_ entries numbered 144 to 146.
                case 144: {
                    if ("layout/layout_power_account_expired_0".equals(tag)) {
                        return new LayoutPowerAccountExpiredBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_power_account_expired is invalid. Received: " + tag);
                }

                // Index 28 is activity_privacy_policy. The expected tag is
                // "layout/activity_privacy_policy_0" and nothing else.
                case 28: {
                    if ("layout/activity_privacy_policy_0".equals(tag)) {
                        return new ActivityPrivacyPolicyBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_privacy_policy is invalid. Received: " + tag);
                }

                // Index 199 is view_power_account_feature_text_item.
                // view_power_account_feature_item is 198, since "item" sorts before "text_item".
                case 199: {
                    if ("layout/view_power_account_feature_text_item_0".equals(tag)) {
                        return new ViewPowerAccountFeatureTextItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_power_account_feature_text_item is invalid. Received: " + tag);
                }

                // Index 178 is view_feed_online_video, the last of the online trio numbered 176 to
                // 178.
                case 178: {
                    if ("layout/view_feed_online_video_0".equals(tag)) {
                        return new ViewFeedOnlineVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_online_video is invalid. Received: " + tag);
                }

                // Index 181 is view_feed_people_i_liked_video, the last of the people_i_liked trio
                // numbered 179 to 181.
                case 181: {
                    if ("layout/view_feed_people_i_liked_video_0".equals(tag)) {
                        return new ViewFeedPeopleILikedVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_people_i_liked_video is invalid. Received: " + tag);
                }

                // Index 193 is view_new_user_tip_item. activity_new_user_tips at 21 uses the
                // plural "tips" in its tag.
                case 193: {
                    if ("layout/view_new_user_tip_item_0".equals(tag)) {
                        return new ViewNewUserTipItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_new_user_tip_item is invalid. Received: " + tag);
                }

                // Index 81 is fragment_ad_overlay_dialog. Although its name ends in "dialog", it
                // is numbered within the fragment_ run because of its prefix.
                case 81: {
                    if ("layout/fragment_ad_overlay_dialog_0".equals(tag)) {
                        return new FragmentAdOverlayDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ad_overlay_dialog is invalid. Received: " + tag);
                }

                // Index 176 is view_feed_online_no_video. "no_video" sorts before "photo" and
                // "video", giving it the lowest number of its trio.
                case 176: {
                    if ("layout/view_feed_online_no_video_0".equals(tag)) {
                        return new ViewFeedOnlineNoVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_online_no_video is invalid. Received: " + tag);
                }

                // Index 104 is fragment_meet_cards. The bare fragment_meet is 103 and accepts only
                // its own shorter tag.
                case 104: {
                    if ("layout/fragment_meet_cards_0".equals(tag)) {
                        return new FragmentMeetCardsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_meet_cards is invalid. Received: " + tag);
                }

                // Index 171 is view_feed_hot_pick_video, after photo at 170.
                case 171: {
                    if ("layout/view_feed_hot_pick_video_0".equals(tag)) {
                        return new ViewFeedHotPickVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_hot_pick_video is invalid. Received: " + tag);
                }

                // Index 179 is view_feed_people_i_liked_no_video. The lower-case "i" is part of
                // the name and must match in the tag.
                case 179: {
                    if ("layout/view_feed_people_i_liked_no_video_0".equals(tag)) {
                        return new ViewFeedPeopleILikedNoVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_people_i_liked_no_video is invalid. Received: " + tag);
                }

                // Index 139 is layout_meet_card_tutorial. fragment_meet_cards at 104 and
                // meet_skeleton_view at 153 are unrelated cases despite the shared word.
                case 139: {
                    if ("layout/layout_meet_card_tutorial_0".equals(tag)) {
                        return new LayoutMeetCardTutorialBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_meet_card_tutorial is invalid. Received: " + tag);
                }

                // Index 91 is fragment_feed_profile. fragment_feed_profile_media_item at 92 and
                // activity_feed_profile at 7 each have distinct tags.
                case 91: {
                    if ("layout/fragment_feed_profile_0".equals(tag)) {
                        return new FragmentFeedProfileBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_feed_profile is invalid. Received: " + tag);
                }

                // Index 172 is view_feed_my_fan_no_video, the first of the my_fan trio.
                case 172: {
                    if ("layout/view_feed_my_fan_no_video_0".equals(tag)) {
                        return new ViewFeedMyFanNoVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_my_fan_no_video is invalid. Received: " + tag);
                }

                // Index 201 is view_profile_property_item, the first of three profile-property
                // layouts numbered 201 to 203.
                case 201: {
                    if ("layout/view_profile_property_item_0".equals(tag)) {
                        return new ViewProfilePropertyItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_profile_property_item is invalid. Received: " + tag);
                }

                // Index 21 is activity_new_user_tips. A view tagged
                // "layout/view_new_user_tip_item_0" throws here.
                case 21: {
                    if ("layout/activity_new_user_tips_0".equals(tag)) {
                        return new ActivityNewUserTipsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_new_user_tips is invalid. Received: " + tag);
                }

                // Index 204 is view_profile_question_answer_item, one below
                // view_profile_question_item at 205.
                case 204: {
                    if ("layout/view_profile_question_answer_item_0".equals(tag)) {
                        return new ViewProfileQuestionAnswerItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_profile_question_answer_item is invalid. Received: " + tag);
                }

                // Index 11 is activity_inbox_blocked_users. The fragment layout with the same
                // suffix is 95 and is checked there.
                case 11: {
                    if ("layout/activity_inbox_blocked_users_0".equals(tag)) {
                        return new ActivityInboxBlockedUsersBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_inbox_blocked_users is invalid. Received: " + tag);
                }

                // Index 183 is view_feed_video, the last view_feed_ entry; view_feed_photo sorts
                // just before it at 182.
                case 183: {
                    if ("layout/view_feed_video_0".equals(tag)) {
                        return new ViewFeedVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_video is invalid. Received: " + tag);
                }

                // Index 106 is fragment_notification, singular. A view tagged for the plural
                // fragment_notifications at 107 throws here.
                case 106: {
                    if ("layout/fragment_notification_0".equals(tag)) {
                        return new FragmentNotificationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_notification is invalid. Received: " + tag);
                }

                // Index 6 is activity_feed_filter. fragment_feed_filter at 90 has its own tag.
                case 6: {
                    if ("layout/activity_feed_filter_0".equals(tag)) {
                        return new ActivityFeedFilterBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_feed_filter is invalid. Received: " + tag);
                }

                // Index 153 is meet_skeleton_view, whose name starts with "meet", placing it
                // between the layout_ run and photo_fragment.
                case 153: {
                    if ("layout/meet_skeleton_view_0".equals(tag)) {
                        return new MeetSkeletonViewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for meet_skeleton_view is invalid. Received: " + tag);
                }

                // Index 152 is layout_verify_photo_explanation, the last of the layout_ run that
                // ends before meet_skeleton_view.
                case 152: {
                    if ("layout/layout_verify_photo_explanation_0".equals(tag)) {
                        return new LayoutVerifyPhotoExplanationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_verify_photo_explanation is invalid. Received: " + tag);
                }

                // Index 33 is activity_safety_hub. view_safety_tip at 207 is a different layout.
                case 33: {
                    if ("layout/activity_safety_hub_0".equals(tag)) {
                        return new ActivitySafetyHubBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_safety_hub is invalid. Received: " + tag);
                }

                // Index 162 is view_charm_item. fragment_inbox_charm at 96 has a different tag and
                // binding class.
                case 162: {
                    if ("layout/view_charm_item_0".equals(tag)) {
                        return new ViewCharmItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_charm_item is invalid. Received: " + tag);
                }

                // Index 129 is fragment_webview, written as one word. activity_web_view at 41
                // splits it, and the two tags are not interchangeable.
                case 129: {
                    if ("layout/fragment_webview_0".equals(tag)) {
                        return new FragmentWebviewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_webview is invalid. Received: " + tag);
                }

                // Index 121 is fragment_push_notification_config. The activity layout of that name
                // is 30.
                case 121: {
                    if ("layout/fragment_push_notification_config_0".equals(tag)) {
                        return new FragmentPushNotificationConfigBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_push_notification_config is invalid. Received: " + tag);
                }

                // Index 175 is view_feed_no_video. Its name has no group word, so it sorts after
                // the my_fan entries and before the online entries.
                case 175: {
                    if ("layout/view_feed_no_video_0".equals(tag)) {
                        return new ViewFeedNoVideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_no_video is invalid. Received: " + tag);
                }

                // Index 61 is dialog_require_about, the first of the dialog_require_ run.
                case 61: {
                    if ("layout/dialog_require_about_0".equals(tag)) {
                        return new DialogRequireAboutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_require_about is invalid. Received: " + tag);
                }

                // Index 4 is activity_country_selection. tw_checkable_country_item at 156 is a
                // separate layout.
                case 4: {
                    if ("layout/activity_country_selection_0".equals(tag)) {
                        return new ActivityCountrySelectionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_country_selection is invalid. Received: " + tag);
                }

                // Index 75 is dialog_unlock_fan_confirm. dialog_unlock_viewed_me_confirm is 76,
                // since "fan" sorts before "viewed".
                case 75: {
                    if ("layout/dialog_unlock_fan_confirm_0".equals(tag)) {
                        return new DialogUnlockFanConfirmBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_unlock_fan_confirm is invalid. Received: " + tag);
                }

                // Index 23 is activity_people_i_liked. The view_feed_people_i_liked_ layouts at
                // 179 to 181 have their own cases.
                case 23: {
                    if ("layout/activity_people_i_liked_0".equals(tag)) {
                        return new ActivityPeopleILikedBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_people_i_liked is invalid. Received: " + tag);
                }

                // Index 38 is activity_tutorial. layout_meet_card_tutorial at 139 is not matched
                // by this tag.
                case 38: {
                    if ("layout/activity_tutorial_0".equals(tag)) {
                        return new ActivityTutorialBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_tutorial is invalid. Received: " + tag);
                }

                // Index 53 is dialog_multi_say_hi. dialog_say_hi_confirm (70) and
                // dialog_say_hi_reward (71) sort later because "multi" comes before "say".
                case 53: {
                    if ("layout/dialog_multi_say_hi_0".equals(tag)) {
                        return new DialogMultiSayHiBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_multi_say_hi is invalid. Received: " + tag);
                }

                // Index 66 is dialog_require_zodiac, the last of the dialog_require_ run from 61
                // to 66.
                case 66: {
                    if ("layout/dialog_require_zodiac_0".equals(tag)) {
                        return new DialogRequireZodiacBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_require_zodiac is invalid. Received: " + tag);
                }

                // Index 5 is activity_daily_set_of_likes. Its item layout
                // view_daily_set_of_like_item is 166.
                case 5: {
                    if ("layout/activity_daily_set_of_likes_0".equals(tag)) {
                        return new ActivityDailySetOfLikesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_daily_set_of_likes is invalid. Received: " + tag);
                }

                // Index 88 is fragment_cs_feedback, between the bad (87) and happy (89) variants.
                case 88: {
                    if ("layout/fragment_cs_feedback_0".equals(tag)) {
                        return new FragmentCsFeedbackBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cs_feedback is invalid. Received: " + tag);
                }

                // Index 40 is activity_verify_photo. fragment_verify_photo (127) and
                // fragment_camera_verify_photo (85) each need their own tags.
                case 40: {
                    if ("layout/activity_verify_photo_0".equals(tag)) {
                        return new ActivityVerifyPhotoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_verify_photo is invalid. Received: " + tag);
                }

                // Index 72 is dialog_simple. Even a general-purpose dialog is bound only when its
                // root view carries this exact tag.
                case 72: {
                    if ("layout/dialog_simple_0".equals(tag)) {
                        return new DialogSimpleBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_simple is invalid. Received: " + tag);
                }

                // Index 130 is fragment_who_online, the last fragment_ entry; the layout_ run
                // starts at 131.
                case 130: {
                    if ("layout/fragment_who_online_0".equals(tag)) {
                        return new FragmentWhoOnlineBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_who_online is invalid. Received: " + tag);
                }

                // Index 44 is dialog_common_error_layout. The word "layout" appears twice in the
                // expected tag, once as the prefix and once in the name.
                case 44: {
                    if ("layout/dialog_common_error_layout_0".equals(tag)) {
                        return new DialogCommonErrorLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_common_error_layout is invalid. Received: " + tag);
                }

                // Index 92 is fragment_feed_profile_media_item, one above fragment_feed_profile at
                // 91.
                case 92: {
                    if ("layout/fragment_feed_profile_media_item_0".equals(tag)) {
                        return new FragmentFeedProfileMediaItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_feed_profile_media_item is invalid. Received: " + tag);
                }

                // Index 177 is view_feed_online_photo, the middle of the online trio.
                case 177: {
                    if ("layout/view_feed_online_photo_0".equals(tag)) {
                        return new ViewFeedOnlinePhotoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_online_photo is invalid. Received: " + tag);
                }

                // Index 68 is dialog_rewarded_video_outofcoins. "outofcoins" is one word in the
                // tag and must match exactly.
                case 68: {
                    if ("layout/dialog_rewarded_video_outofcoins_0".equals(tag)) {
                        return new DialogRewardedVideoOutofcoinsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_rewarded_video_outofcoins is invalid. Received: " + tag);
                }

                // Index 20 is activity_my_fans. The view_feed_my_fan_ layouts use the singular
                // "fan" and are numbered 172 to 174.
                case 20: {
                    if ("layout/activity_my_fans_0".equals(tag)) {
                        return new ActivityMyFansBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_my_fans is invalid. Received: " + tag);
                }

                // Index 102 is fragment_me. Its short name still sorts after fragment_login (101)
                // and before fragment_meet (103).
                case 102: {
                    if ("layout/fragment_me_0".equals(tag)) {
                        return new FragmentMeBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
                }

                // Index 120 is fragment_profile_medias_action. fragment_profile_media at 119 is
                // matched only by its shorter tag.
                case 120: {
                    if ("layout/fragment_profile_medias_action_0".equals(tag)) {
                        return new FragmentProfileMediasActionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_medias_action is invalid. Received: " + tag);
                }

                // Index 182 is view_feed_photo, between view_feed_people_i_liked_video (181) and
                // view_feed_video (183).
                case 182: {
                    if ("layout/view_feed_photo_0".equals(tag)) {
                        return new ViewFeedPhotoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_photo is invalid. Received: " + tag);
                }

                // Index 18 is activity_media_viewer. activity_medias_guidelines at 19 uses the
                // plural and a different tag.
                case 18: {
                    if ("layout/activity_media_viewer_0".equals(tag)) {
                        return new ActivityMediaViewerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_media_viewer is invalid. Received: " + tag);
                }

                // Index 27 is activity_preview_media. The expected tag is its full name between
                // "layout/" and "_0".
                case 27: {
                    if ("layout/activity_preview_media_0".equals(tag)) {
                        return new ActivityPreviewMediaBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_preview_media is invalid. Received: " + tag);
                }

                // Index 119 is fragment_profile_media, singular, one below
                // fragment_profile_medias_action at 120.
                case 119: {
                    if ("layout/fragment_profile_media_0".equals(tag)) {
                        return new FragmentProfileMediaBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_media is invalid. Received: " + tag);
                }

                // Index 103 is fragment_meet. A view tagged for fragment_meet_cards throws here.
                case 103: {
                    if ("layout/fragment_meet_0".equals(tag)) {
                        return new FragmentMeetBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_meet is invalid. Received: " + tag);
                }

                // Index 107 is fragment_notifications, plural, one above the singular layout at
                // 106.
                case 107: {
                    if ("layout/fragment_notifications_0".equals(tag)) {
                        return new FragmentNotificationsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_notifications is invalid. Received: " + tag);
                }

                // Index 1 is the lowest index, activity_account_settings.
                // fragment_account_settings at 80 has its own tag.
                case 1: {
                    if ("layout/activity_account_settings_0".equals(tag)) {
                        return new ActivityAccountSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_account_settings is invalid. Received: " + tag);
                }

                // Index 76 is dialog_unlock_viewed_me_confirm. activity_who_viewed_me at 42 is a
                // different layout.
                case 76: {
                    if ("layout/dialog_unlock_viewed_me_confirm_0".equals(tag)) {
                        return new DialogUnlockViewedMeConfirmBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_unlock_viewed_me_confirm is invalid. Received: " + tag);
                }

                // Index 2 is activity_banned. This layout id reaches only this case, because
                // layoutIdMap holds one index per layout.
                case 2: {
                    if ("layout/activity_banned_0".equals(tag)) {
                        return new ActivityBannedBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_banned is invalid. Received: " + tag);
                }

                // Index 3 is activity_code_of_conduct. The tag spells out every word of the layout
                // name.
                case 3: {
                    if ("layout/activity_code_of_conduct_0".equals(tag)) {
                        return new ActivityCodeOfConductBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_code_of_conduct is invalid. Received: " + tag);
                }

                // Index 151 is layout_upgrade_account_looking_for_countries, the longest layout
                // name in the table, checked with the same exact comparison.
                case 151: {
                    if ("layout/layout_upgrade_account_looking_for_countries_0".equals(tag)) {
                        return new LayoutUpgradeAccountLookingForCountriesBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_upgrade_account_looking_for_countries is invalid. Received: " + tag);
                }

                // Index 73 is dialog_test_mode. It is bound on the same terms as every other
                // layout: the exact tag or an exception.
                case 73: {
                    if ("layout/dialog_test_mode_0".equals(tag)) {
                        return new DialogTestModeBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_test_mode is invalid. Received: " + tag);
                }

                // Index 155 is top_sheet_dialog, whose "top" prefix places it after photo_fragment
                // (154) and before tw_checkable_country_item (156).
                case 155: {
                    if ("layout/top_sheet_dialog_0".equals(tag)) {
                        return new TopSheetDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for top_sheet_dialog is invalid. Received: " + tag);
                }

                // Index 132 is layout_ice_break_item. fragment_ai_icebreaker_generator at 83
                // spells "icebreaker" as one word and is unrelated to this tag.
                case 132: {
                    if ("layout/layout_ice_break_item_0".equals(tag)) {
                        return new LayoutIceBreakItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_ice_break_item is invalid. Received: " + tag);
                }

                // Index 95 is fragment_inbox_blocked_users. A view tagged for the activity variant
                // at 11 throws here.
                case 95: {
                    if ("layout/fragment_inbox_blocked_users_0".equals(tag)) {
                        return new FragmentInboxBlockedUsersBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_inbox_blocked_users is invalid. Received: " + tag);
                }

                // Index 105 is fragment_name_age_selection, between fragment_meet_cards (104) and
                // fragment_notification (106).
                case 105: {
                    if ("layout/fragment_name_age_selection_0".equals(tag)) {
                        return new FragmentNameAgeSelectionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_name_age_selection is invalid. Received: " + tag);
                }

                // Index 96 is fragment_inbox_charm. view_charm_item at 162 has a separate case.
                case 96: {
                    if ("layout/fragment_inbox_charm_0".equals(tag)) {
                        return new FragmentInboxCharmBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_inbox_charm is invalid. Received: " + tag);
                }

                // Index 165 is view_conversation_item. The inbox conversation fragments at 97 and
                // 98 use different tags.
                case 165: {
                    if ("layout/view_conversation_item_0".equals(tag)) {
                        return new ViewConversationItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_conversation_item is invalid. Received: " + tag);
                }

                // Index 170 is view_feed_hot_pick_photo, the middle of the hot_pick trio.
                case 170: {
                    if ("layout/view_feed_hot_pick_photo_0".equals(tag)) {
                        return new ViewFeedHotPickPhotoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_hot_pick_photo is invalid. Received: " + tag);
                }

                // Index 108 is fragment_photo_review. fragment_video_review at 128 follows the
                // same pattern with its own tag.
                case 108: {
                    if ("layout/fragment_photo_review_0".equals(tag)) {
                        return new FragmentPhotoReviewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_photo_review is invalid. Received: " + tag);
                }

                // Index 128 is fragment_video_review, right after fragment_verify_photo at 127 in
                // alphabetical order.
                case 128: {
                    if ("layout/fragment_video_review_0".equals(tag)) {
                        return new FragmentVideoReviewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_video_review is invalid. Received: " + tag);
                }

                // Index 24 is activity_place_search. view_place_detail at 196 is a separate
                // layout.
                case 24: {
                    if ("layout/activity_place_search_0".equals(tag)) {
                        return new ActivityPlaceSearchBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_place_search is invalid. Received: " + tag);
                }

                // Index 50 is dialog_free_chat_confirm, between dialog_flash_message_preview (49)
                // and dialog_login_bonus (51).
                case 50: {
                    if ("layout/dialog_free_chat_confirm_0".equals(tag)) {
                        return new DialogFreeChatConfirmBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_free_chat_confirm is invalid. Received: " + tag);
                }

                // Index 13 is activity_input_location. fragment_input_location at 99 has its own
                // tag.
                case 13: {
                    if ("layout/activity_input_location_0".equals(tag)) {
                        return new ActivityInputLocationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_input_location is invalid. Received: " + tag);
                }

                // From here to the end the labels run in rising numeric order. Index 7 is
                // activity_feed_profile.
                case 7: {
                    if ("layout/activity_feed_profile_0".equals(tag)) {
                        return new ActivityFeedProfileBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_feed_profile is invalid. Received: " + tag);
                }

                // Index 8 is activity_feed_profile_medias. It is one above activity_feed_profile
                // because the shorter name sorts first.
                case 8: {
                    if ("layout/activity_feed_profile_medias_0".equals(tag)) {
                        return new ActivityFeedProfileMediasBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_feed_profile_medias is invalid. Received: " + tag);
                }

                // Index 10 is activity_get_coins. view_get_coins at 185 needs the view_ prefix in
                // its tag.
                case 10: {
                    if ("layout/activity_get_coins_0".equals(tag)) {
                        return new ActivityGetCoinsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_get_coins is invalid. Received: " + tag);
                }

                // Index 22 is activity_notifications, plural. The fragment_notification(s) layouts
                // at 106 and 107 have their own cases.
                case 22: {
                    if ("layout/activity_notifications_0".equals(tag)) {
                        return new ActivityNotificationsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_notifications is invalid. Received: " + tag);
                }

                // Index 25 is activity_power_account. activity_power_account_policy at 26 has the
                // longer tag.
                case 25: {
                    if ("layout/activity_power_account_0".equals(tag)) {
                        return new ActivityPowerAccountBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_power_account is invalid. Received: " + tag);
                }

                // Index 26 is activity_power_account_policy. A view tagged
                // "layout/activity_power_account_0" throws here.
                case 26: {
                    if ("layout/activity_power_account_policy_0".equals(tag)) {
                        return new ActivityPowerAccountPolicyBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_power_account_policy is invalid. Received: " + tag);
                }

                // Index 30 is activity_push_notification_config. The fragment layout of that name
                // is 121.
                case 30: {
                    if ("layout/activity_push_notification_config_0".equals(tag)) {
                        return new ActivityPushNotificationConfigBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_push_notification_config is invalid. Received: " + tag);
                }

                // Index 36 is activity_splash_screen. The tag must carry the "_0" suffix like
                // every other entry.
                case 36: {
                    if ("layout/activity_splash_screen_0".equals(tag)) {
                        return new ActivitySplashScreenBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_splash_screen is invalid. Received: " + tag);
                }

                // Index 37 is activity_term_conditions, written "term" in the singular; the tag
                // must match that spelling.
                case 37: {
                    if ("layout/activity_term_conditions_0".equals(tag)) {
                        return new ActivityTermConditionsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_term_conditions is invalid. Received: " + tag);
                }

                // Index 39 is activity_verify_account, one below activity_verify_photo at 40.
                case 39: {
                    if ("layout/activity_verify_account_0".equals(tag)) {
                        return new ActivityVerifyAccountBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_verify_account is invalid. Received: " + tag);
                }

                // Index 41 is activity_web_view. fragment_webview at 129 writes the name without
                // the inner underscore.
                case 41: {
                    if ("layout/activity_web_view_0".equals(tag)) {
                        return new ActivityWebViewBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
                }

                // Index 45 is dialog_confirm. It does not accept the tags of the longer *_confirm
                // dialogs such as dialog_say_hi_confirm.
                case 45: {
                    if ("layout/dialog_confirm_0".equals(tag)) {
                        return new DialogConfirmBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_confirm is invalid. Received: " + tag);
                }

                // Index 48 is dialog_feed_user_status, between dialog_encountered (47) and
                // dialog_flash_message_preview (49).
                case 48: {
                    if ("layout/dialog_feed_user_status_0".equals(tag)) {
                        return new DialogFeedUserStatusBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_feed_user_status is invalid. Received: " + tag);
                }

                // Index 52 is dialog_matching, after dialog_login_bonus (51).
                case 52: {
                    if ("layout/dialog_matching_0".equals(tag)) {
                        return new DialogMatchingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_matching is invalid. Received: " + tag);
                }

                // Index 54 is dialog_out_of_coin. dialog_rewarded_video_outofcoins at 68 writes
                // the phrase differently and has its own tag.
                case 54: {
                    if ("layout/dialog_out_of_coin_0".equals(tag)) {
                        return new DialogOutOfCoinBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_out_of_coin is invalid. Received: " + tag);
                }

                // Index 56 is dialog_prevent_upload_media. fragment_upload_photo_dialog at 126 is
                // a separate layout.
                case 56: {
                    if ("layout/dialog_prevent_upload_media_0".equals(tag)) {
                        return new DialogPreventUploadMediaBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_prevent_upload_media is invalid. Received: " + tag);
                }

                // Index 57 is dialog_question_and_answer. dialog_question_select at 58 sorts after
                // it, since "and" comes before "select".
                case 57: {
                    if ("layout/dialog_question_and_answer_0".equals(tag)) {
                        return new DialogQuestionAndAnswerBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_question_and_answer is invalid. Received: " + tag);
                }

                // Index 58 is dialog_question_select. The view_profile_question_ layouts at 204
                // and 205 have their own cases.
                case 58: {
                    if ("layout/dialog_question_select_0".equals(tag)) {
                        return new DialogQuestionSelectBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_question_select is invalid. Received: " + tag);
                }

                // Index 64 is dialog_require_personality, between media (63) and profession (65).
                case 64: {
                    if ("layout/dialog_require_personality_0".equals(tag)) {
                        return new DialogRequirePersonalityBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_require_personality is invalid. Received: " + tag);
                }

                // Index 67 is dialog_retry. layout_power_account_retry at 146 uses a different
                // tag.
                case 67: {
                    if ("layout/dialog_retry_0".equals(tag)) {
                        return new DialogRetryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_retry is invalid. Received: " + tag);
                }

                // Index 69 is dialog_sale_event_campaign. layout_sale_event_campaign_card at 148
                // is checked separately.
                case 69: {
                    if ("layout/dialog_sale_event_campaign_0".equals(tag)) {
                        return new DialogSaleEventCampaignBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_sale_event_campaign is invalid. Received: " + tag);
                }

                // Index 71 is dialog_say_hi_reward. dialog_say_hi_confirm at 70 throws if given
                // this tag, and the reverse holds here.
                case 71: {
                    if ("layout/dialog_say_hi_reward_0".equals(tag)) {
                        return new DialogSayHiRewardBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_say_hi_reward is invalid. Received: " + tag);
                }

                // Index 80 is fragment_account_settings, the first fragment_ entry.
                // activity_account_settings is index 1.
                case 80: {
                    if ("layout/fragment_account_settings_0".equals(tag)) {
                        return new FragmentAccountSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_account_settings is invalid. Received: " + tag);
                }

                // Index 83 is fragment_ai_icebreaker_generator, right after
                // fragment_ai_about_me_generator at 82.
                case 83: {
                    if ("layout/fragment_ai_icebreaker_generator_0".equals(tag)) {
                        return new FragmentAiIcebreakerGeneratorBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_ai_icebreaker_generator is invalid. Received: " + tag);
                }

                // Index 85 is fragment_camera_verify_photo. A view tagged for the plain
                // fragment_camera at 84 throws here.
                case 85: {
                    if ("layout/fragment_camera_verify_photo_0".equals(tag)) {
                        return new FragmentCameraVerifyPhotoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_camera_verify_photo is invalid. Received: " + tag);
                }

                // Index 86 is fragment_change_password. dialog_change_password_success at 43 has a
                // different tag.
                case 86: {
                    if ("layout/fragment_change_password_0".equals(tag)) {
                        return new FragmentChangePasswordBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_change_password is invalid. Received: " + tag);
                }

                // Index 94 is fragment_inbox. The longer fragment_inbox_ names at 95 to 98 have
                // their own tags and cases.
                case 94: {
                    if ("layout/fragment_inbox_0".equals(tag)) {
                        return new FragmentInboxBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_inbox is invalid. Received: " + tag);
                }

                // Index 99 is fragment_input_location. activity_input_location is 13.
                case 99: {
                    if ("layout/fragment_input_location_0".equals(tag)) {
                        return new FragmentInputLocationBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_input_location is invalid. Received: " + tag);
                }

                // Index 100 is fragment_location_enable_dialog. Like fragment_ad_overlay_dialog,
                // it is numbered among the fragment_ entries despite the word "dialog".
                case 100: {
                    if ("layout/fragment_location_enable_dialog_0".equals(tag)) {
                        return new FragmentLocationEnableDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_location_enable_dialog is invalid. Received: " + tag);
                }

                // Index 110 is the bare fragment_profile_edit. Its tag has nothing after "edit",
                // so none of the section layouts 111 to 118 match it.
                case 110: {
                    if ("layout/fragment_profile_edit_0".equals(tag)) {
                        return new FragmentProfileEditBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit is invalid. Received: " + tag);
                }

                // Index 115 is fragment_profile_edit_lifestyle, between languages_i_know (114) and
                // relationship (116).
                case 115: {
                    if ("layout/fragment_profile_edit_lifestyle_0".equals(tag)) {
                        return new FragmentProfileEditLifestyleBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_profile_edit_lifestyle is invalid. Received: " + tag);
                }

                // Index 122 is fragment_random_reward. activity_random_reward at 31 needs the
                // activity_ tag.
                case 122: {
                    if ("layout/fragment_random_reward_0".equals(tag)) {
                        return new FragmentRandomRewardBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_random_reward is invalid. Received: " + tag);
                }

                // Index 124 is fragment_signup_info. activity_signup_info at 35 has the activity_
                // prefix in its tag.
                case 124: {
                    if ("layout/fragment_signup_info_0".equals(tag)) {
                        return new FragmentSignupInfoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_signup_info is invalid. Received: " + tag);
                }

                // Index 126 is fragment_upload_photo_dialog. dialog_prevent_upload_media at 56 is
                // unrelated to this tag.
                case 126: {
                    if ("layout/fragment_upload_photo_dialog_0".equals(tag)) {
                        return new FragmentUploadPhotoDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_upload_photo_dialog is invalid. Received: " + tag);
                }

                // Index 127 is fragment_verify_photo, before fragment_video_review at 128 because
                // "verify" sorts before "video".
                case 127: {
                    if ("layout/fragment_verify_photo_0".equals(tag)) {
                        return new FragmentVerifyPhotoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_verify_photo is invalid. Received: " + tag);
                }

                // Index 131 is layout_encounter_fragment, the first of the layout_ run.
                // dialog_encountered at 47 is a different layout.
                case 131: {
                    if ("layout/layout_encounter_fragment_0".equals(tag)) {
                        return new LayoutEncounterFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_encounter_fragment is invalid. Received: " + tag);
                }

                // Index 135 is layout_inbox_reminded, between layout_inbox_encounter_collapsed
                // (134) and layout_inbox_source (136).
                case 135: {
                    if ("layout/layout_inbox_reminded_0".equals(tag)) {
                        return new LayoutInboxRemindedBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_inbox_reminded is invalid. Received: " + tag);
                }

                // Index 143 is layout_newface_item, written "newface" as one word, after the
                // native-ad layouts at 141 and 142.
                case 143: {
                    if ("layout/layout_newface_item_0".equals(tag)) {
                        return new LayoutNewfaceItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_newface_item is invalid. Received: " + tag);
                }

                // Index 146 is layout_power_account_retry, the last of the layout_power_account_
                // entries.
                case 146: {
                    if ("layout/layout_power_account_retry_0".equals(tag)) {
                        return new LayoutPowerAccountRetryBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_power_account_retry is invalid. Received: " + tag);
                }

                // Index 149 is layout_set_password_confirm. fragment_set_password at 123 has its
                // own tag.
                case 149: {
                    if ("layout/layout_set_password_confirm_0".equals(tag)) {
                        return new LayoutSetPasswordConfirmBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_set_password_confirm is invalid. Received: " + tag);
                }

                // Index 150 is layout_successfully_purchase_pa_dialog. The tag keeps "pa" as
                // written in the layout name.
                case 150: {
                    if ("layout/layout_successfully_purchase_pa_dialog_0".equals(tag)) {
                        return new LayoutSuccessfullyPurchasePaDialogBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_successfully_purchase_pa_dialog is invalid. Received: " + tag);
                }

                // Index 156 is tw_checkable_country_item. The tag is "layout/" plus this exact
                // name plus "_0".
                case 156: {
                    if ("layout/tw_checkable_country_item_0".equals(tag)) {
                        return new TwCheckableCountryItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for tw_checkable_country_item is invalid. Received: " + tag);
                }

                // Index 159 is view_ai_suggestion_item. A view tagged for the active variant at
                // 158 throws here.
                case 159: {
                    if ("layout/view_ai_suggestion_item_0".equals(tag)) {
                        return new ViewAiSuggestionItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_ai_suggestion_item is invalid. Received: " + tag);
                }

                // Index 168 is view_feed_header, one above view_feed_footer at 167.
                case 168: {
                    if ("layout/view_feed_header_0".equals(tag)) {
                        return new ViewFeedHeaderBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_header is invalid. Received: " + tag);
                }

                // Index 180 is view_feed_people_i_liked_photo, the middle of the people_i_liked
                // trio.
                case 180: {
                    if ("layout/view_feed_people_i_liked_photo_0".equals(tag)) {
                        return new ViewFeedPeopleILikedPhotoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_feed_people_i_liked_photo is invalid. Received: " + tag);
                }

                // Index 190 is view_introduce_description. It sorts after the view_inbox_ entries,
                // which end at 189.
                case 190: {
                    if ("layout/view_introduce_description_0".equals(tag)) {
                        return new ViewIntroduceDescriptionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_introduce_description is invalid. Received: " + tag);
                }

                // Index 196 is view_place_detail. The place-search layouts at 24 and 109 use
                // different tags.
                case 196: {
                    if ("layout/view_place_detail_0".equals(tag)) {
                        return new ViewPlaceDetailBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_place_detail is invalid. Received: " + tag);
                }

                // Index 198 is view_power_account_feature_item. The feature_text_item variant at
                // 199 is matched only by its longer tag.
                case 198: {
                    if ("layout/view_power_account_feature_item_0".equals(tag)) {
                        return new ViewPowerAccountFeatureItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_power_account_feature_item is invalid. Received: " + tag);
                }

                // Index 202 is view_profile_property_selectable_item, between the plain item (201)
                // and the selected item (203).
                case 202: {
                    if ("layout/view_profile_property_selectable_item_0".equals(tag)) {
                        return new ViewProfilePropertySelectableItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_profile_property_selectable_item is invalid. Received: " + tag);
                }

                // Index 208 is view_sale_event_campaign_feature_item, after view_safety_tip (207)
                // in alphabetical order.
                case 208: {
                    if ("layout/view_sale_event_campaign_feature_item_0".equals(tag)) {
                        return new ViewSaleEventCampaignFeatureItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_sale_event_campaign_feature_item is invalid. Received: " + tag);
                }

                // Index 209 is view_sayhi_item, written "sayhi" as one word, unlike the say_hi
                // dialogs at 70 and 71.
                case 209: {
                    if ("layout/view_sayhi_item_0".equals(tag)) {
                        return new ViewSayhiItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_sayhi_item is invalid. Received: " + tag);
                }

                // Index 210 is view_system_message_item, before the view_user_media_ layouts at
                // 211 and 212.
                case 210: {
                    if ("layout/view_system_message_item_0".equals(tag)) {
                        return new ViewSystemMessageItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_system_message_item is invalid. Received: " + tag);
                }

                // Index 211 is view_user_media_item. layout_media_item at 138 is a different
                // layout.
                case 211: {
                    if ("layout/view_user_media_item_0".equals(tag)) {
                        return new ViewUserMediaItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_user_media_item is invalid. Received: " + tag);
                }

                // Index 212 is view_user_media_placeholder_item, the last of the alphabetical run.
                case 212: {
                    if ("layout/view_user_media_placeholder_item_0".equals(tag)) {
                        return new ViewUserMediaPlaceholderItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for view_user_media_placeholder_item is invalid. Received: " + tag);
                }

                // Index 213 is dialog_report_reason. Its tag is a prefix of the two tags below,
                // but only exact equality counts here.
                case 213: {
                    if ("layout/dialog_report_reason_0".equals(tag)) {
                        return new DialogReportReasonBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_report_reason is invalid. Received: " + tag);
                }

                // Index 214 is dialog_report_reason_free_text, paired with the 214 entry in
                // layoutIdMap.
                case 214: {
                    if ("layout/dialog_report_reason_free_text_0".equals(tag)) {
                        return new DialogReportReasonFreeTextBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_report_reason_free_text is invalid. Received: " + tag);
                }

                // Index 215 is dialog_report_reason_list, the highest label; a layout added later
                // needs a new label here as well as its map entries.
                case 215: {
                    if ("layout/dialog_report_reason_list_0".equals(tag)) {
                        return new DialogReportReasonListBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_report_reason_list is invalid. Received: " + tag);
                }

            }
        }
        // Reached only when the layout id has no positive index in layoutIdMap. Each of indices 1
        // to 215 has a case that returns or throws, so a known layout never gets here.
        return null;
    }

    /**
     * Multi-view variant. With null or empty views it returns null at once. Otherwise, for a known
     * layout, it only checks that the first view has a tag and throws RuntimeException if not. No
     * binding is built on any path, so whenever it returns normally the result is null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        // Same index lookup as the single-view overload; here only whether the result is positive
        // is used, to decide whether to check the tag.
        int localizedLayoutId = layoutIdMap.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only views[0] is read; later entries in the array are never inspected.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverse of the tag check in getDataBinder: given "layout/view_gdpr_0" it returns
     * R.layout.view_gdpr. A null tag and an unknown tag both return 0, so a 0 result cannot tell
     * the two apart.
     */
    @Override
    public int getLayoutId(String tag) {
        // Returns before touching InnerLayoutIdLookup, so a null tag never causes the tag table to
        // be built.
        if (tag == null) {
            return 0;
        }
        // The first call to reach this line initializes InnerLayoutIdLookup and runs all 215 puts;
        // later calls are plain HashMap lookups.
        Integer tmpVal = InnerLayoutIdLookup.layoutIdByTag.get(tag);
        // The null check guards the unboxing; without it an unknown tag would throw
        // NullPointerException when the Integer is converted to int.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Looks up the name for a variable id in InnerBrLookup. Ids 0 to 4 return the five stored
     * names, and any other id returns null, because SparseArray.get yields null for an absent key.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // The cast is needed because variableNames is a raw SparseArray. Every value put into it
        // is a String, so the cast cannot fail.
        return (String) InnerBrLookup.variableNames.get(localId);
    }
}
