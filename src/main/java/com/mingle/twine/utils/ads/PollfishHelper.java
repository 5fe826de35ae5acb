/*
 * Wraps the Pollfish survey library for one activity at a time. initialize hands the library a
 * params object whose listeners feed back into this helper. showSurvey then either shows a survey
 * or tells the Callback why it can't. The responded and available flags hold what the library last
 * reported. rewardPending carries a paid completion until the survey closes; at that point the
 * next rewardable time is pushed forward and listeners are told. Calling showSurvey before any
 * initialize only reaches onSurveyInitializing, and does nothing when no callback is set.
 */
package com.mingle.twine.utils.ads;

import android.app.Activity;

import com.mingle.twine.BuildConfig;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.models.eventbus.ReloadRewardSurveyEvent;
import com.mingle.twine.net.credentials.TwineCredentials;
import com.mingle.twine.utils.TwineDateTimeUtil;
import com.pollfish.Pollfish;
import com.pollfish.builder.Params;
import com.pollfish.callback.PollfishClosedListener;
import com.pollfish.callback.PollfishSurveyCompletedListener;
import com.pollfish.callback.PollfishSurveyNotAvailableListener;
import com.pollfish.callback.PollfishSurveyReceivedListener;
import com.pollfish.callback.PollfishUserNotEligibleListener;
import com.pollfish.callback.SurveyInfo;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class PollfishHelper {
    /**
     * Held weakly so the helper does not keep a finished activity alive, and compared by identity
     * in initialize to skip re-initializing the same screen.
     */
    private WeakReference activityRef;
    /**
     * Built on the first initialize and reused afterwards, so its listeners and request id come
     * from that first build.
     */
    private Params params;
    private Callback callback;

    /**
     * Set only by the library listeners and by the early return in initialize; false means no
     * answer yet.
     */
    private boolean responded = false;
    private boolean available = false;

    /**
     * Set when a completed survey carries a nonzero CPA and consumed in onSurveyClosed, so the
     * reward is granted only once the survey view closes.
     */
    private boolean rewardPending = false;

    /**
     * Receives the outcomes of showSurvey and of the survey listeners; every call is null-checked,
     * so a helper with no callback stays silent.
     */
    public interface Callback {
        void onSurveyInitializing();

        void onSurveyNotAvailable();

        void onSurveyCompletedWithoutReward();

        void onUserNotEligible();

        void onRewardGranted();
    }

    private void onSurveyNotAvailable() {
        responded = true;
        available = false;
    }

    /**
     * Either answer sets responded, so after the first one showSurvey stops reporting
     * onSurveyInitializing.
     */
    private void onSurveyReceived(SurveyInfo surveyInfo) {
        responded = true;
        available = true;
    }

    /**
     * A missing or zero CPA counts as an unpaid completion and is reported at once; any other
     * value defers the reward to onSurveyClosed.
     */
    private void onSurveyCompleted(SurveyInfo surveyInfo) {
        if (surveyInfo.getSurveyCPA() == null || surveyInfo.getSurveyCPA() == 0) {
            if (callback != null) callback.onSurveyCompletedWithoutReward();
        } else rewardPending = true;
    }

    private void notifyUserNotEligible() {
        if (callback != null) callback.onUserNotEligible();
    }

    private void onSurveyClosed() {
        if (rewardPending) {
            rewardPending = false;

            // Example: with a period of 86,400,000 ms the next rewardable time is one day after
            // the close, stored on the cached user in the form formatUtc gives.
            long nextSurveyRewardableTimeUtc = System.currentTimeMillis() + UserDataManager.INSTANCE.getRewardPollfishPeriodMillis();
            UserDataManager.INSTANCE.getCachedUser()
                    .nextSurveyRewardableTimeUtc = TwineDateTimeUtil.formatUtc(new Date(nextSurveyRewardableTimeUtc));

            // Posted whether or not a callback is set, so other subscribers learn of the reward
            // even after release.
            EventBus.getDefault().post(new ReloadRewardSurveyEvent());

            if (callback != null) callback.onRewardGranted();
        }
    }

    public void hideSurvey() {
        Pollfish.hide();
    }

    /**
     * Each listener only forwards to a private method here, so library events update the flags and
     * reach whichever callback is current when they fire.
     */
    public Params buildParams() {
        PollfishSurveyNotAvailableListener notAvailableListener = () -> onSurveyNotAvailable();
        PollfishSurveyReceivedListener receivedListener = surveyInfo -> onSurveyReceived(surveyInfo);
        PollfishSurveyCompletedListener completedListener = surveyInfo -> onSurveyCompleted(surveyInfo);
        PollfishUserNotEligibleListener notEligibleListener = () -> notifyUserNotEligible();
        PollfishClosedListener closedListener = () -> onSurveyClosed();

        // @Pollfish: create and build the params object
        Params tmpParams =
                new Params.Builder(TwineCredentials.POLLFISH_API_KEY)
                        .releaseMode(!BuildConfig.DEBUG)
                        .rewardMode(true)
                        .offerwallMode(true)
                        .requestUUID(String.valueOf(UserDataManager.INSTANCE.getCachedUser().id))
                        .pollfishSurveyNotAvailableListener(notAvailableListener)
                        .pollfishSurveyReceivedListener(receivedListener)
                        .pollfishSurveyCompletedListener(completedListener)
                        .pollfishUserNotEligibleListener(notEligibleListener)
                        .pollfishClosedListener(closedListener)
                        .build();
        return tmpParams;
    }

    /**
     * Returning early when the library is present for this same activity keeps the previous
     * callback and marks a survey as available without asking again.
     */
    public void initialize(Activity activity, Callback callback) {
        if (Pollfish.isPollfishPresent()
                && activityRef != null && activityRef.get() == activity) {
            responded = true;
            available = true;
            return;
        }

        // A different activity, or none before, leads to a fresh init with the stored params and
        // the new callback.
        activityRef = new WeakReference<Activity>(activity);
        this.callback = callback;

        // Reset so that showSurvey reports onSurveyInitializing until a Pollfish listener fires.
        responded = false;
        available = false;
        if (params == null) {
            params = buildParams();
        }
        // Reads back the reference just stored, which still holds the activity because the caller
        // passed it in.
        Pollfish.initWith((Activity) activityRef.get(), params);
    }

    /**
     * Drops the activity and callback when the screen that set them goes away.
     */
    public void release() {
        activityRef = null;
        callback = null;
    }

    public void showSurvey() {
        // No response yet gives onSurveyInitializing, a response without a survey gives onSurveyNotAvailable, and
        // otherwise the survey is shown.
        if (!responded) {
            if (callback != null) callback.onSurveyInitializing();
        } else {
            if (available) {
                Pollfish.show();
            } else {
                if (callback != null) callback.onSurveyNotAvailable();
            }
        }

    }
}
