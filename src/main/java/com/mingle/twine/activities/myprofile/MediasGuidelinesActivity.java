/*
 * Shows the media guidelines layout and closes the screen when its close button is tapped.
 */
package com.mingle.twine.activities.myprofile;

import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.mingle.DutchCupid.R;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.databinding.ActivityMediasGuidelinesBinding;
import com.mingle.twine.utils.DebouncedOnClickListener;

public class MediasGuidelinesActivity extends BaseTwineActivity {
    private ActivityMediasGuidelinesBinding binding;

    /**
     * Clicks are debounced with a 500 ms window, and only a click from the close button finishes
     * the activity; any other view passed in is ignored.
     */
    private final DebouncedOnClickListener closeClickListener = new DebouncedOnClickListener(500L) {
        @Override
        public void onDebouncedClick(View v) {
            if (v == binding.btnClose) {
                finish();
            }
        }
    };

    @Override
    protected void initViews(Bundle bundle) {
        // The binding must be set before the listener runs, because the listener compares against
        // binding.btnClose.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_medias_guidelines);
        binding.btnClose.setOnClickListener(closeClickListener);
    }
}
