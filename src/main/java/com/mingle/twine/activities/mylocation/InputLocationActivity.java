/*
 * Hosts the location-input screen. initViews binds the layout and makes the bound toolbar the
 * action bar, with an up arrow and no built-in title. It then places an InputLocationFragment,
 * created with true, into layoutContent.
 */
package com.mingle.twine.activities.mylocation;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.databinding.ActivityInputLocationBinding;
import com.mingle.twine.fragments.mylocation.InputLocationFragment;

public class InputLocationActivity extends BaseTwineActivity {

    private ActivityInputLocationBinding binding;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_input_location);
        // setupToolbar uses binding, so it must follow setContentView.
        setupToolbar();

        // The replace runs only on first creation. After re-creation the fragment manager restores
        // the fragment it already holds, and a second replace would swap in a fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutContent, InputLocationFragment.newInstance(true))
                    .commit();
        }
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);
        }
    }
}
