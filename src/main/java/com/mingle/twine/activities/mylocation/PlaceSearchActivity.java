package com.mingle.twine.activities.mylocation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.fragments.mylocation.PlaceSearchFragment;

/**
 * Hosts PlaceSearchFragment, which searches places inside one country and returns the chosen one
 * in the "place" extra.
 */
public class PlaceSearchActivity extends BaseTwineActivity {

    private static final String EXTRA_COUNTRY_CODE = "country_code";

    public static Intent createIntent(Context context, String countryCode) {
        Intent intent = new Intent(context, PlaceSearchActivity.class);
        intent.putExtra(EXTRA_COUNTRY_CODE, countryCode);
        return intent;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        DataBindingUtil.setContentView(this, R.layout.activity_place_search);

        // On recreation the fragment manager restores the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layoutContent,
                            PlaceSearchFragment.Companion.newInstance(getIntent().getStringExtra(EXTRA_COUNTRY_CODE)))
                    .commit();
        }
    }
}
