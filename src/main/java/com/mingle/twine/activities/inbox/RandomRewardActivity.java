package com.mingle.twine.activities.inbox;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.fragments.inbox.RandomRewardFragment;

/**
 * Hosts the random reward message in layoutContent, opened from the reward row of the inbox.
 */
public class RandomRewardActivity extends BaseTwineActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        DataBindingUtil.setContentView(this, R.layout.activity_random_reward);

        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // only added on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layoutContent, RandomRewardFragment.Companion.newInstance(null), RandomRewardFragment.class.getSimpleName())
                    .commit();
        }
    }
}
