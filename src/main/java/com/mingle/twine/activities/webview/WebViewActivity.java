/*
 * Shows a full-window screen that hosts a WebViewFragment for the URL passed in the launching
 * intent's "url" extra, with a toolbar and a close button that finishes the activity; initViews
 * inflates the layout, sizes the window, sets up the toolbar, then places the fragment.
 */
package com.mingle.twine.activities.webview;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.databinding.ActivityWebViewBinding;
import com.mingle.twine.fragments.webview.WebViewFragment;

public class WebViewActivity extends BaseTwineActivity {

    private ActivityWebViewBinding binding;

    @Override
    protected boolean shouldUseAds() {
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        setupActionBar();

        // A missing extra yields null, which is handed unchanged to WebViewFragment.newInstance.
        String urlString = getIntent().getStringExtra("url");

        // commitAllowingStateLoss lets the transaction run even after state was saved, accepting
        // that it may not be restored later.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutContent, WebViewFragment.newInstance(urlString))
                .commitAllowingStateLoss();

        binding.btnClose.setOnClickListener(this::onCloseClicked);
    }

    private void setupActionBar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void onCloseClicked(View view) {
        finish();
    }
}
