/*
 * Only inflates the data-bound layout and keeps no binding, so any content comes from the layout
 * itself.
 */
package com.mingle.twine.activities.settings;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;

/**
 * Shows the community's code of conduct.
 */
public class CodeOfConductActivity extends BaseTwineActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {
        DataBindingUtil.setContentView(this, R.layout.activity_code_of_conduct);
    }
}
