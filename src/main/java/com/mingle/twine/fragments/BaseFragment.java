/*
 * Base for app fragments. It registers each fragment with the default EventBus while its view
 * exists, turns inflation failures into a crash report and an app restart, and manages an Appodeal
 * banner inside the view. Subclasses supply their layout through onCreateContentView and can opt
 * out of ads through shouldShowAds. Banner views are found by id after the view is created, and
 * again by a task posted 100 ms after each resume. updateAdVisibility decides visibility from the
 * cached user's power account, channel settings and account age. showBanner and hideBanner record
 * the outcome in bannerShown, which the resume task replays. The fragment also offers block
 * confirmation and progress helpers that call into BaseTwineActivity.
 */
package com.mingle.twine.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.ArrayUtil;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.FeedUser;
import com.mingle.twine.models.TwineConstants;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineUtils;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class BaseFragment extends Fragment {

    /**
     * Both ad views are found by id in the fragment's layout and cleared in onDestroyView. Either
     * may stay null when the layout lacks it, and every banner call then does nothing.
     */
    protected ViewGroup adContainer;
    protected BannerView bannerView;
    /**
     * This main-looper handler runs only the delayed ad refresh; its pending callbacks are removed
     * in onDestroyView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Re-applies the last recorded banner state after a resume, looking up the ad views again if
     * they were cleared. It replays bannerShown rather than re-running the eligibility checks.
     */
    private final Runnable adRefreshTask = new Runnable() {
        public void run() {
            try {
                // The task needs a view, ads allowed and a visible fragment; otherwise it does
                // nothing and is not posted again.
                if (BaseFragment.this.getView() != null &&
                        BaseFragment.this.shouldShowAds() &&
                        BaseFragment.this.isVisible()) {

                    if (BaseFragment.this.adContainer == null) {
                        BaseFragment.this.adContainer = BaseFragment.this.getView().findViewById(R.id.layoutAdViewInFragment);
                    }

                    if (BaseFragment.this.bannerView == null) {
                        BaseFragment.this.bannerView = BaseFragment.this.getView().findViewById(R.id.adViewInFragment);
                    }

                    if (BaseFragment.this.bannerView != null) {
                        if (BaseFragment.this.bannerShown) {
                            BaseFragment.this.showBanner();
                        } else {
                            BaseFragment.this.hideBanner();
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Holds the last state set by showBanner or hideBanner. It starts false, so a resume before
     * any showBanner call hides the banner.
     */
    private boolean bannerShown;
    /**
     * Set true at the start of updateAdVisibility and reset to false by hideBanner.
     */
    private boolean adRequested;

    /**
     * Registers for events before inflating so PowerAccountUpdatedEvent reaches the fragment while
     * its view exists. The guard allows re-registering when the view is recreated, because
     * onDestroyView unregisters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Throwable e;
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            return this.onCreateContentView(inflater, container, savedInstanceState);
        } catch (OutOfMemoryError error) {
            e = error;
        } catch (InflateException exception) {
            e = exception;
        }

        FirebaseCrashlytics.getInstance().recordException(e);
        TwineUtils.restartAppAfterTracking();
        return null;
    }

    /**
     * Subclasses inflate and return their content here. For a banner to appear, the layout must
     * contain the ad container and banner view ids.
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    /**
     * Chooses unblock or block depending on whether the target's id is in the cached user's
     * blockedUserIds, then asks for confirmation. The confirm action casts the activity to
     * BaseTwineActivity. Nothing happens if the cached user or the target is null.
     */
    private void toggleUserBlock(FeedUser user, FragmentActivity activity) {
        User appUser = UserDataManager.INSTANCE.getCachedUser();

        if (appUser == null || user == null) {
            return;
        }
        boolean blocked = ArrayUtil.contains(appUser.blockedUserIds, user.id);
        if (blocked) {
            TwineDialogHelper.showConfirmDialogNoCancel(activity,
                    "", getString(R.string.tw_confirm_unblock_user),
                    v -> ((BaseTwineActivity) activity).unblockUser(user.id, user.inboxUserId), null);
        } else {
            TwineDialogHelper.showConfirmDialogNoCancel(activity,
                    "", getString(R.string.tw_confirm_block_user),
                    v -> ((BaseTwineActivity) activity).blockUser(user.id, user.inboxUserId), null);
        }
    }

    /**
     * Decides visibility in this order: an active power account hides the banner, and disabled
     * Appodeal banners hide it. Once both ad views exist, a missing creation date or an account
     * younger than the configured hours also hides it; otherwise it shows. Without a cached user,
     * channel setting or ad views, nothing changes. Exceptions are logged and swallowed.
     */
    protected void updateAdVisibility() {
        try {
            this.adRequested = true;
            User appUser = UserDataManager.INSTANCE.getCachedUser();
            if (appUser != null && appUser.channelSetting != null) {
                // When isPowerAccountExpired is false the account is active and the banner is
                // hidden.
                if (!appUser.isPowerAccountExpired()) {
                    this.hideBanner();
                    return;
                }

                boolean active = appUser.channelSetting.isAppodealBannersEnabled();
                if (!active) {
                    this.hideBanner();
                    return;
                }

                if (this.adContainer != null && this.bannerView != null && this.adRequested) {

                    if (!appUser.channelSetting.isAppodealBannersEnabled() || TextUtils.isEmpty(appUser.createdAt)) {
                        this.hideBanner();
                        return;
                    }

                    long currentTimeMillis = Calendar.getInstance().getTime().getTime();
                    long userCreateInMilles = 0L;

                    if (!TextUtils.isEmpty(appUser.createdAt)) {
                        // An unparseable date leaves userCreateInMilles at 0. The computed age is
                        // then huge, the hours threshold passes, and the banner shows.
                        Date userCreatedDate = DateTimeUtil.parseDate(appUser.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                        if (userCreatedDate != null) {
                            userCreateInMilles = userCreatedDate.getTime();
                        }
                    }

                    long diff = currentTimeMillis - userCreateInMilles;
                    // Integer division truncates: a diff of 2.9 HOUR units counts as 2, so with a
                    // threshold of 3 the banner stays hidden.
                    long diffHours = diff / TwineConstants.HOUR;
                    if (diffHours < appUser.channelSetting.getBannerAdsHoursAfterRegistration()) {
                        this.hideBanner();
                        return;
                    }

                    this.showBanner();
                    return;
                } else {
                    return;
                }
            } else {
                return;
            }
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Runs the callback only while the fragment is attached and has an activity; otherwise the
     * call is dropped.
     */
    public void withActivity(ActivityContext consumer) {
        if (this.isAdded() && this.getActivity() != null) {
            consumer.onActivity(this.getActivity());
        }

    }

    public void hideBanner() {
        try {
            // Acts only when both ad views exist and Appodeal reports itself initialized for the
            // checked ad type. Otherwise the flags stay unchanged.
            if (this.adContainer != null && this.bannerView != null && Appodeal.isInitialized(4)) {

                this.adContainer.setVisibility(View.GONE);
                Appodeal.hide(this.requireActivity(), 64);
                // Recording false makes the next resume task apply the hidden state again.
                this.bannerShown = false;
                this.adRequested = false;
            }
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    public void showBanner() {
        try {
            if (this.adContainer != null && this.bannerView != null && Appodeal.isInitialized(4)) {

                // bannerShown is set before the show call, so it stays true even if that call
                // throws.
                this.bannerShown = true;
                this.adContainer.setVisibility(View.VISIBLE);
                // Points Appodeal at this fragment's banner view before show is called.
                Appodeal.setBannerViewId(this.bannerView.getId());
                Appodeal.show(this.requireActivity(), 64, "banners");

            }
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to an intent.
     */
    public void onIntentReceived(Intent intent) {

    }

    /**
     * Passes cancelable to showBlockingProgress. It does nothing unless the host is a
     * BaseTwineActivity.
     */
    public void setActivityLoading(boolean cancelable) {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).showBlockingProgress(cancelable);
        }

    }

    /**
     * Dismisses the progress shown by setActivityLoading, when the host is a BaseTwineActivity.
     */
    public void notifyActivityUpdate() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof BaseTwineActivity) {
            ((BaseTwineActivity) activity).dismissProgress();
        }

    }

    /**
     * Delivered on the main thread. The banner is hidden once the power account is active; an
     * expiry does not show it again here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerAccountUpdatedEvent message) {
        User appUser = UserDataManager.INSTANCE.getCachedUser();
        if (appUser != null && !appUser.isPowerAccountExpired()) {
            this.hideBanner();
        }

    }

    /**
     * Unregistering, clearing pending refreshes and dropping the view references keeps the delayed
     * task away from the destroyed view. A recreated view then looks up its ad views again.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        this.handler.removeCallbacksAndMessages(null);
        this.adContainer = null;
        this.bannerView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a new run. Pending runs are removed only in onDestroyView, so quick
        // successive resumes can queue several runs.
        this.handler.postDelayed(adRefreshTask, 100L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be found before updateAdVisibility, which otherwise exits without
        // changes.
        if (shouldShowAds()) {
            findAdViews();
            updateAdVisibility();
        }
    }

    protected void findAdViews() {
        if (getView() != null) {

            if (this.adContainer == null) {
                this.adContainer = getView().findViewById(R.id.layoutAdViewInFragment);
            }

            if (this.bannerView == null) {
                this.bannerView = getView().findViewById(R.id.adViewInFragment);
            }
        }
    }

    /**
     * Override to return false to keep a fragment ad-free. Both the initial setup and the resume
     * task check it.
     */
    protected boolean shouldShowAds() {
        return true;
    }

    /**
     * Entry point for the block action; toggleUserBlock runs only while the fragment is attached.
     */
    public void onBlockUserClicked(FeedUser user) {
        this.withActivity(x -> {
            toggleUserBlock(user, x);
        });
    }

    /**
     * Callback that withActivity invokes with the fragment's current activity.
     */
    public interface ActivityContext {
        void onActivity(FragmentActivity activity);
    }
}
