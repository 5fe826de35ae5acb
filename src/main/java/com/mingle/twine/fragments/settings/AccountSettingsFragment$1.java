package com.mingle.twine.fragments.settings;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.inbox.InboxBlockedUsersActivity;
import com.mingle.twine.activities.settings.CodeOfConductActivity;
import com.mingle.twine.activities.settings.LanguageSettingActivity;
import com.mingle.twine.activities.settings.PrivacyPolicyActivity;
import com.mingle.twine.activities.settings.PushNotificationConfigActivity;
import com.mingle.twine.activities.settings.SafetyHubActivity;
import com.mingle.twine.activities.settings.TermConditionsActivity;
import com.mingle.twine.activities.verifyaccount.VerifyAccountActivity;
import com.mingle.twine.activities.webview.WebViewActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.User;
import com.mingle.twine.net.credentials.TwineCredentials;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks;

import java.util.Locale;

/**
 * Single click handler for every settings row. It is dispatched by view identity against the
 * current binding, so each row added in setupClickListeners needs a matching branch here.
 */
class AccountSettingsFragment$1 extends DebouncedOnClickListener {
    final AccountSettingsFragment fragment;

    /**
     * i is the debounce window in milliseconds passed to the base class; the fragment passes 300.
     */
    AccountSettingsFragment$1(AccountSettingsFragment fragment, long i) {
        super(i);
        this.fragment = fragment;
    }

    /**
     * Each open* helper runs its navigation through the host's interstitial. Under a host that is
     * not a BaseTwineActivity, the tap does nothing.
     */
    private void openPrivacySettings(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    activity.startActivity(new Intent(activity, SafetyHubActivity.class));
                }
            });
        }
    }

    private void openBlockedList(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    activity.startActivity(new Intent(activity, InboxBlockedUsersActivity.class));
                }
            });
        }
    }

    private void openNotificationSettings(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    activity.startActivity(new Intent(activity, PushNotificationConfigActivity.class));
                }
            });
        }
    }

    private void openLanguageSettings(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    activity.startActivity(new Intent(activity, LanguageSettingActivity.class));
                }
            });
        }
    }

    private void openHelpCenter(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", String.format(Locale.US, TwineConstants.FAQ_LINK, TwineCredentials.BASE_URL, "dutchcupid"));
                    activity.startActivity(intent);
                }
            });
        }
    }

    private void openTermsOfService(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    activity.startActivity(new Intent(activity, TermConditionsActivity.class));
                }
            });
        }
    }

    private void openPrivacyPolicy(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
                }
            });
        }
    }

    private void openAboutPage(FragmentActivity activity) {
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).runInterstitial(new AppodealInterstitialCallbacks() {
                @Override
                public void notifyClosed() {
                    activity.startActivity(new Intent(activity, CodeOfConductActivity.class));
                }
            });
        }
    }

    @Override
    public void onDebouncedClick(View view) {
        if (view == AccountSettingsFragment.getBinding(this.fragment).playStoreItem) {
            this.fragment.withActivity(TwineUtils::openPlayStore);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).deleteAccountItem) {
            AccountSettingsFragment.onDeleteAccountClicked(this.fragment);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).verifyAccountItem) {
            // Goes through the fragment's registered launcher so the result comes back to
            // onVerifyAccountResult and can refresh the verified status.
            AccountSettingsFragment.getActivityResultLauncher(this.fragment).launch(new Intent(this.fragment.getContext(), VerifyAccountActivity.class));
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).privacySettingsItem) {
            this.fragment.withActivity(this::openPrivacySettings);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).blockedListItem) {
            this.fragment.withActivity(this::openBlockedList);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).notificationSettingsItem) {
            this.fragment.withActivity(this::openNotificationSettings);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).languageSettingsItem) {
            this.fragment.withActivity(this::openLanguageSettings);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).helpCenterItem) {
            this.fragment.withActivity(this::openHelpCenter);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).googleLogoutItem) {
            AccountSettingsFragment.onGoogleLogoutClicked(this.fragment);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).termsOfServiceItem) {
            this.fragment.withActivity(this::openTermsOfService);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).privacyPolicyItem) {
            this.fragment.withActivity(this::openPrivacyPolicy);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).contactUsItem) {
            // Uses getContext directly rather than withActivity, so this dialog is not gated on an
            // attached activity the way the other rows are.
            TwineDialogHelper.showContactUsDialog(this.fragment.getContext());
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).aboutItem) {
            this.fragment.withActivity(this::openAboutPage);
        } else if (view == AccountSettingsFragment.getBinding(this.fragment).logoutItem) {
            // Reads the cached user, not the view model. A missing user is treated like one who
            // cannot log out, so the row offers password setup instead of logout.
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user == null || !user.canLogout) {
                AccountSettingsFragment.onSetPasswordClicked(this.fragment);
            } else {
                AccountSettingsFragment.onLogoutClicked(this.fragment);
            }
        }
    }
}
