/*
 * Shows the terms of service in a web view fragment, plus a version label, under a toolbar with Up
 * navigation. initViews must inflate the binding before setupToolbar and loadTermsPage use it. The
 * page URL is built from the API base URL with a fixed site segment. It ends with a
 * language_preference taken from the cached user or, when no user is cached, the current language
 * code.
 */
package com.mingle.twine.activities.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.ActivityTermConditionsBinding;
import com.mingle.twine.fragments.webview.WebViewFragment;
import com.mingle.twine.models.User;
import com.mingle.twine.net.credentials.TwineCredentials;
import com.mingle.twine.utils.LanguageUtil;

import java.util.Locale;

public class TermConditionsActivity extends BaseTwineActivity {

    private ActivityTermConditionsBinding binding;

    /**
     * Uses the cached user's stored value first and the device language only when no user is
     * cached.
     */
    private String getLanguagePreference() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null) {
            return user.languagePreference;
        }

        return LanguageUtil.getCurrentLanguageCode(this);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void loadTermsPage() {
        String appUrl = getString(R.string.tw_app_url);
        // Yields BASE_URL, then /info/dutchcupid/term_of_service, then ?language_preference= and
        // the code, appended without URL encoding.
        String url = String.format(Locale.US, "%s/info/%s/term_of_service", TwineCredentials.BASE_URL, "dutchcupid") + "?language_preference=" + getLanguagePreference();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutWebContent, WebViewFragment.newInstance(url), WebViewFragment.class.getName())
                .commitAllowingStateLoss();

        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            // The version label reads as the app URL string followed by versionName. If the
            // package lookup fails, the label keeps its layout text and only the stack trace is
            // printed.
            info = manager.getPackageInfo(getPackageName(), 0);
            binding.versionText.setText(String.format(Locale.US, "%s %s", appUrl, info.versionName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_term_conditions);

        setupToolbar();
        loadTermsPage();
    }
}
