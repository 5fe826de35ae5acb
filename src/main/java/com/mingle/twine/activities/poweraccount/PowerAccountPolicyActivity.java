/*
 * Sets a data-bound layout whose back button closes the screen, and answers false to the base
 * activity's shouldUseAds hook for this screen.
 */
package com.mingle.twine.activities.poweraccount;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.databinding.ActivityPowerAccountPolicyBinding;

/**
 * Shows the power account's billing policy, linked from the policy text of PowerAccountActivity.
 */
public class PowerAccountPolicyActivity extends BaseTwineActivity {

    private ActivityPowerAccountPolicyBinding binding;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_power_account_policy);
        // finish returns to the screen that opened this one, without setting a result.
        binding.btnBack.setOnClickListener(v -> finish());
    }

    @Override
    protected boolean shouldUseAds() {
        return false;
    }
}
