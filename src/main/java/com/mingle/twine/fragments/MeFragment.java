/*
 * Shows the user's profile summary and opens the user's own screens. All nine entries share one
 * debounced listener, which passes the tapped view and host activity to openEntry; openEntry picks
 * the screen by comparing the view with the binding's items. onViewCreated injects the provider,
 * reads the view model and observes the current user with the view lifecycle; onResume asks the
 * view model to refresh that user.
 */
package com.mingle.twine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.mingle.DutchCupid.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.coin.GetCoinsActivity;
import com.mingle.twine.activities.feedusers.MyFansActivity;
import com.mingle.twine.activities.feedusers.PeopleILikedActivity;
import com.mingle.twine.activities.feedusers.WhoViewedMeActivity;
import com.mingle.twine.activities.notification.NotificationsActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.activities.settings.AccountSettingsActivity;
import com.mingle.twine.activities.verifyaccount.VerifyPhotoActivity;
import com.mingle.twine.databinding.FragmentMeBinding;
import com.mingle.twine.injection.component.DaggerConfigPersistentComponent;
import com.mingle.twine.injection.module.FragmentModule;
import com.mingle.twine.models.User;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.viewmodels.MeViewModel;

import javax.inject.Inject;

/**
 * The me tab: the user's photo, name and coins, and the entries that open the user's own screens.
 * The user is read again on every resume, so changes made on those screens show on return.
 */
public class MeFragment extends BaseFragment {
    /**
     * Passed as the source name to the screens whose intent factories take one.
     */
    private static final String TRACKING_SCREEN_NAME = "me";

    @Inject
    ViewModelProvider viewModelProvider;

    private FragmentMeBinding binding;
    private MeViewModel viewModel;

    /**
     * A single instance serves every entry, so any debounce state it keeps covers all entries
     * together: a quick tap on a second entry right after the first is treated as a repeat.
     */
    private final View.OnClickListener clickListener = new DebouncedOnClickListener(300L) {
        @Override
        public void onDebouncedClick(View v) {
            // openEntry runs inside withActivity, which hands it the host activity used to build
            // the intents.
            withActivity(activity -> openEntry(v, activity));
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMeBinding.inflate(inflater, container, false);
        // Listeners are set on each new binding, since every new view comes with a new binding.
        binding.editProfileItem.setOnClickListener(clickListener);
        binding.peopleILikedItem.setOnClickListener(clickListener);
        binding.myFansItem.setOnClickListener(clickListener);
        binding.whoViewedMeItem.setOnClickListener(clickListener);
        binding.notificationsItem.setOnClickListener(clickListener);
        binding.powerAccountItem.setOnClickListener(clickListener);
        binding.coinsItem.setOnClickListener(clickListener);
        binding.verifyItem.setOnClickListener(clickListener);
        binding.settingsItem.setOnClickListener(clickListener);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DaggerConfigPersistentComponent.builder()
                .setAppComponent(TwineApplication.instance.getAppComponent())
                .build()
                .createFragmentComponent(new FragmentModule(this))
                .injectMeFragment(this);
        viewModel = viewModelProvider.get(MeViewModel.class);
        // Observing with the view lifecycle stops updates once the view is destroyed, and starts
        // them again for the next view.
        viewModel.getCurrentUser().observe(getViewLifecycleOwner(), this::showUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is set only in onViewCreated, so without this check a resume before any view
        // was made would fail on null.
        if (viewModel != null) {
            viewModel.refreshUser();
        }
    }

    private void showUser(User user) {
        // A null user leaves the last shown name, credits and avatar in place.
        if (user == null) {
            return;
        }
        binding.tvName.setText(viewModel.getDisplayName());
        // The credit count fills the format argument of the tw_me_credits string.
        binding.tvCredits.setText(getString(R.string.tw_me_credits, viewModel.getCredits()));
        // Glide.with(this) ties the load to this fragment's lifecycle, so the request is cleared
        // when the fragment is destroyed.
        Glide.with(this).load(user.getProfileImageUrl()).into(binding.ivAvatar);
    }

    private void openEntry(View v, FragmentActivity activity) {
        // Views are matched by identity against the current binding, so a view with no branch here
        // does nothing when tapped.
        if (v == binding.editProfileItem) {
            // Edit profile goes through the host activity; on any other host type the tap is
            // ignored.
            if (activity instanceof BaseTwineActivity) {
                ((BaseTwineActivity) activity).openEditProfile();
            }
        } else if (v == binding.peopleILikedItem) {
            startActivity(new Intent(activity, PeopleILikedActivity.class));
        } else if (v == binding.myFansItem) {
            startActivity(MyFansActivity.createIntent(activity, TRACKING_SCREEN_NAME));
        } else if (v == binding.whoViewedMeItem) {
            startActivity(WhoViewedMeActivity.createIntent(activity, TRACKING_SCREEN_NAME));
        } else if (v == binding.notificationsItem) {
            startActivity(new Intent(activity, NotificationsActivity.class));
        } else if (v == binding.powerAccountItem) {
            startActivity(PowerAccountActivity.createIntent(activity, TRACKING_SCREEN_NAME));
        } else if (v == binding.coinsItem) {
            startActivity(GetCoinsActivity.newIntent(activity, TRACKING_SCREEN_NAME));
        } else if (v == binding.verifyItem) {
            // Source.ME is put in the intent, so the verify screen's view model receives "me" as
            // its source.
            startActivity(VerifyPhotoActivity.createIntent(activity, VerifyPhotoActivity.Source.ME));
        } else if (v == binding.settingsItem) {
            startActivity(new Intent(activity, AccountSettingsActivity.class));
        }
    }
}
