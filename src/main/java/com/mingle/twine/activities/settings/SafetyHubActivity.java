/*
 * Loads the dating and safety hub page into a web view fragment below a toolbar with Up navigation
 * and a hidden title. The language_preference parameter comes from the cached user and falls back
 * to the current language code when no user is cached.
 */
package com.mingle.twine.activities.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.databinding.ActivitySafetyHubBinding;
import com.mingle.twine.fragments.webview.WebViewFragment;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.LanguageUtil;

import java.util.Locale;

public class SafetyHubActivity extends BaseTwineActivity {

    private ActivitySafetyHubBinding binding;

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_safety_hub);
        setupToolbar();

        User user = UserDataManager.INSTANCE.getCachedUser();
        String url = "https://www.app-host.example/dating_and_safety_hub";
        String languagePreference;
        // With a user cached, its languagePreference is used as it is, even if empty or null.
        // String.format then writes it as empty text or as null.
        if (user != null) {
            languagePreference = user.languagePreference;
        } else {
            languagePreference = LanguageUtil.getCurrentLanguageCode(this);
        }

        // Replaces the layoutWebContent fragment, tagged with the fragment class name. State loss
        // is allowed so the commit does not throw after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layoutWebContent, WebViewFragment.newInstance(String.format(Locale.US, "%s?language_preference=%s", url, languagePreference)), WebViewFragment.class.getName())
                .commitAllowingStateLoss();
    }
}
