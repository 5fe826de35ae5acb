/*
 * Shows the coin store: coin packs sold through Google Play Billing, plus free-coin rows for
 * inviting a friend, watching a rewarded video or taking a survey. initViews binds the views and
 * creates a BillingManager behind a progress dialog. Its onReady callback picks a purchase
 * country, loads that country's packs from the server, fetches their store details and renders one
 * row per visible pack. Tapping a row starts a purchase tagged with an MD5 hash of the user id,
 * and onPurchasesReady checks that tag before each product is queued for server-side verification.
 * The free-coin rows are rebuilt on onStart and on event-bus events, with two CountDownTimers
 * showing when the video and survey rewards can next be claimed.
 */
package com.mingle.twine.activities.coin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.Log;
import com.mingle.global.utils.ToastUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.poweraccount.PowerAccountActivity;
import com.mingle.twine.billing.BillingManager;
import com.mingle.twine.billing.PriceUtil;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.ActivityGetCoinsBinding;
import com.mingle.twine.databinding.ViewCoinItemBinding;
import com.mingle.twine.fragments.dialog.NotificationFragment;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.CreditRule;
import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.models.RewardPollfish;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.ReloadRewardSurveyEvent;
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent;
import com.mingle.twine.models.eventbus.UserCreditsUpdatedEvent;
import com.mingle.twine.net.jobs.IapProcessJob;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.utils.PowerAccountUtil;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.TwineDateTimeUtil;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.ads.AppodealHelper;
import com.mingle.twine.utils.ads.PollfishHelper;
import com.mingle.twine.utils.ads.callbacks.AppodealRewardedVideoCallbacks;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.mingle.twine.views.adapters.PowerAccountFeaturesAdapter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

@SuppressWarnings("all") public class GetCoinsActivity extends BaseTwineActivity implements BillingManager.BillingUpdatesListener {

    private static final String logTag = "GetCoinsActivity";
    private ActivityGetCoinsBinding binding;

    private BillingManager billingManager;
    /**
     * Set to true only in onBillingReady. Until then launchBillingFlow records the tap but does
     * not open a purchase.
     */
    private boolean billingReady;

    /**
     * Store details for the queried product ids. Entries are only added, in
     * onCreditProductsLoaded, and never removed; both lookup methods return the first matching
     * entry.
     */
    private final List productDetailsList = new ArrayList<>();

    /**
     * Read from the EXTRA_FROM_SCREEN extra set by newIntent, and passed to every tracking call.
     * It is null when the activity was started without extras.
     */
    private String fromScreen;
    /**
     * Timer for the rewarded-video wait. It is replaced by each startVideoCountdown call that
     * finds a wait still running, and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private CountDownTimer surveyCountDownTimer;
    /**
     * Server pack list stored by loadInAppProducts. A pack's position in this list picks its icon
     * in renderCoinItems, and findCreditProduct searches it after a purchase.
     */
    private List creditProducts;

    private final PollfishHelper pollfishHelper = new PollfishHelper();

    /**
     * The five arrays below run in parallel and hold three slots each: slot 0 is invite friend, 1
     * is rewarded video, 2 is survey. setupRewardViews must fill them before setButtonRowState or
     * setSubtitleVisible runs.
     */
    private Button[] primaryButtons;
    private Button[] secondaryButtons;
    private View[] rowViews;
    private View[] subtitleViews;
    /**
     * Holds the clickable row containers (layoutInviteFriend and the others), so hiding a footer
     * hides that whole option.
     */
    private View[] footerViews;
    /**
     * Icons for the first three packs; renderCoinItems reuses the last one for any pack after the
     * third.
     */
    private final int[] coinIcons = new int[]{R.drawable.tw_coin_pack_1, R.drawable.tw_coin_pack_2, R.drawable.tw_coin_pack_3};

    /**
     * Turns each survey outcome into a toast. The toasts use the application context captured when
     * this field is created, not the activity. The callback is handed to pollfishHelper on every
     * onResume.
     */
    private final PollfishHelper.Callback pollfishCallback = new PollfishHelper.Callback() {
        final Context context = TwineApplication.getApp().getApplicationContext();

        @Override public void onSurveyNotAvailable() {
            ToastUtil.showToast(context, context.getString(R.string.tw_reward_survey_not_available));
        }

        @Override public void onRewardGranted() {
            ToastUtil.showToast(context, context.getString(R.string.tw_reward_survey_completed));
        }

        @Override public void onSurveyInitializing() {
            ToastUtil.showToast(context, context.getString(R.string.tw_reward_survey_is_initializing));
        }

        @Override public void onSurveyCompletedWithoutReward() {
            ToastUtil.showToast(context, context.getString(R.string.tw_reward_survey_not_eligible));
        }

        @Override public void onUserNotEligible() {
            ToastUtil.showToast(context, context.getString(R.string.tw_reward_survey_user_not_eligible));
        }
    };

    @Override protected boolean shouldUseAds() {
        return false;
    }

    /**
     * Does nothing without a cached user, a survey reward config or a next-reward time. A time
     * already passed shows the benefit text. A time still ahead shows the wait and starts a timer
     * whose onFinish calls refreshSurveyRewardUI, which re-evaluates the row. Parse errors are
     * only logged.
     */
    private void startSurveyCountdown() {
        UserDataManager m = UserDataManager.INSTANCE;
        User user = m.getCachedUser();
        RewardPollfish reward = m.getRewardPollfish();
        if (user == null || reward == null || TextUtils.isEmpty(user.nextSurveyRewardableTimeUtc)) return;
        try {
            Date end = TwineDateTimeUtil.parseUtcTimestamp(user.nextSurveyRewardableTimeUtc);
            Date current = new Date();
            if (end != null) {
                // For example, a reward time 2 h 30 min ahead gives 9,000,000 ms, which
                // updateSurveyCountdownText shows as 2 hours and 30 minutes.
                long millisUntilFinished = end.getTime() - current.getTime();
                if (millisUntilFinished <= 0) {
                    binding.tvRewardSurveyDescription.setText(R.string.tw_reward_survey_benefit);
                } else {
                    updateSurveyCountdownText(millisUntilFinished);
                    // The survey has its own timer field, so starting it cancels only an earlier
                    // survey countdown.
                    if (surveyCountDownTimer != null) {
                        surveyCountDownTimer.cancel();
                        surveyCountDownTimer = null;
                    }
                    // Ticks every 5000 ms. The text only shows hours and minutes, so this is
                    // frequent enough to keep it current.
                    surveyCountDownTimer = new CountDownTimer(millisUntilFinished, 5000) {
                        @Override public void onTick(long millisUntilFinished) {
                            updateSurveyCountdownText(millisUntilFinished);
                        }

                        @Override public void onFinish() {
                            refreshSurveyRewardUI();
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            Log.debugThrowable(e);
        }
    }

    /**
     * Mirrors startSurveyCountdown for the rewarded video, but reads the reward amount from
     * UserDataManager rather than from the credit rule passed to bindCreditRules. A zero or
     * negative amount stops here and no timer starts.
     */
    private void startVideoCountdown() {
        UserDataManager m = UserDataManager.INSTANCE;
        User user = m.getCachedUser();
        int rewardAdAmount = m.getRewardAdAmount();
        if (user == null || rewardAdAmount <= 0) {
            return;
        }
        // No next-reward time means no wait is pending, so the helper's auto cache is turned on
        // and no countdown runs.
        if (TextUtils.isEmpty(user.nextVideoRewardableTimeUtc)) {
            AppodealHelper.enableAutoCache(this);
            return;
        }
        try {
            Date end = TwineDateTimeUtil.parseUtcTimestamp(user.nextVideoRewardableTimeUtc);
            Date current = new Date();
            if (end != null) {
                long millisUntilFinished = end.getTime() - current.getTime();
                if (millisUntilFinished <= 0) {
                    AppodealHelper.enableAutoCache(this);
                    binding.tvRewardVideoDescription.setText(R.string.tw_claim_now);
                } else {
                    updateVideoCountdownText(millisUntilFinished);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    countDownTimer = new CountDownTimer(millisUntilFinished, 5000) {
                        @Override public void onTick(long millisUntilFinished) {
                            // updateVideoCountdownText has no resumed check of its own (the survey
                            // version does), so the tick checks here. The first call in
                            // startVideoCountdown runs unchecked.
                            if (isActivityResumed()) {
                                updateVideoCountdownText(millisUntilFinished);
                            }
                        }

                        @Override public void onFinish() {
                            refreshVideoRewardUI();
                        }
                    }.start();
                }
            }
        } catch (Exception e) {
            Log.debugThrowable(e);
        }
    }

    /**
     * Hours are the whole hours left, and minutes are what remains after them. For example,
     * 9,000,000 ms gives 2 hours and 150 − 120 = 30 minutes. Under a minute, such as 40,000 ms,
     * gives 0 and 0, so minutes is raised to 1 and the text never reads zero. The format string
     * takes hours first, then minutes.
     */
    private void updateSurveyCountdownText(long millisUntilFinished) {
        if (isActivityResumed()) {
            long hours = Math.abs(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
            long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
            String message = getString(R.string.tw_please_come_back_in);
            if (hours == 0 && minutes == 0) {
                minutes = 1;
            }
            binding.tvRewardSurveyDescription.setText(String.format(Locale.US, message, hours, minutes));
        }
    }

    /**
     * Same arithmetic as updateSurveyCountdownText, including the one-minute floor, but it writes
     * the text even when the activity is not resumed.
     */
    private void updateVideoCountdownText(long millisUntilFinished) {
        long hours = Math.abs(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
        String message = getString(R.string.tw_please_come_back_in);
        if (hours == 0 && minutes == 0) {
            minutes = 1;
        }
        binding.tvRewardVideoDescription.setText(String.format(Locale.US, message, hours, minutes));
    }

    /**
     * Enabled shows the active button and the indicator, and makes the disabled button INVISIBLE
     * so it still takes up its space. Disabled hides both active views and shows the disabled
     * button. The open and show methods check the active button's visibility, so this state also
     * decides whether a tap does anything.
     */
    private void setButtonRowState(int index, boolean enabled) {
        primaryButtons[index].setVisibility(enabled ? View.VISIBLE : View.GONE);
        secondaryButtons[index].setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        rowViews[index].setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides an option's subtitle together with its whole clickable row.
     */
    private void setSubtitleVisible(int index, boolean visible) {
        subtitleViews[index].setVisibility(visible ? View.VISIBLE : View.GONE);
        footerViews[index].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Matches product ids ignoring case and skips null entries or null ids. Returns null when the
     * server list has not loaded yet or nothing matches.
     */
    private CreditProduct findCreditProduct(String productId) {
        if (creditProducts != null) {
            Iterator iterator = creditProducts.iterator();
            while (iterator.hasNext()) {
                CreditProduct current = (CreditProduct) iterator.next();
                if ((current != null && current.productId != null) && (current.productId.equalsIgnoreCase(productId))) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * A single listener serves every tappable view registered in setupRewardViews and picks the
     * action by view identity. An option's row and its button lead to the same action.
     */
    private final View.OnClickListener clickListener = new DebouncedOnClickListener(300) {
        @Override public void onDebouncedClick(View v) {
            if (v == binding.btnBack) {
                finish();
            } else if (v == binding.btnUpgradePowerAccount || v == binding.btnPowerAccount) {
                startActivity(PowerAccountActivity.createIntent(GetCoinsActivity.this, "get_coin"));
            } else if (v == binding.layoutInviteFriend || v == binding.btnInviteFriend) {
                openInviteFriend();
            } else if (v == binding.layoutRewardVideo || v == binding.btnRewardVideo) {
                showRewardVideo();
            } else if (v == binding.layoutRewardSurvey || v == binding.btnRewardSurvey) {
                showRewardSurvey();
            }
        }
    };

    /**
     * Case-sensitive match against the loaded store details. Returns null for an empty id or
     * before any details have loaded.
     */
    private ProductDetails findProductDetails(String productId) {
        if (!TextUtils.isEmpty(productId) && !TwineUtils.isNullOrEmpty(productDetailsList)) {
            Iterator iterator = productDetailsList.iterator();
            while (iterator.hasNext()) {
                ProductDetails current = (ProductDetails) iterator.next();
                if (productId.equals(current.getProductId())) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * The binding has to be created first, because the setup steps that follow all go through it.
     */
    @Override protected void initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_get_coins);
        if (getIntent() != null && getIntent().getExtras() != null) {
            fromScreen = getIntent().getExtras().getString("EXTRA_FROM_SCREEN");
        }
        TrackingUtil.trackCheckCoinPackageList(fromScreen);
        setupToolbar();
        setupRewardViews();
        // Shows the progress dialog; the billing callbacks or the product load dismiss it later.
        initBilling();
        setupPowerAccountFeatures();
    }

    /**
     * Slot order here (invite, video, survey) is the index every other method relies on.
     */
    private void setupRewardViews() {
        this.primaryButtons = new Button[3];
        this.secondaryButtons = new Button[3];
        this.rowViews = new View[3];
        this.subtitleViews = new View[3];
        this.footerViews = new View[3];
        primaryButtons[0] = binding.btnInviteFriend;
        primaryButtons[1] = binding.btnRewardVideo;
        primaryButtons[2] = binding.btnRewardSurvey;
        secondaryButtons[0] = binding.btnInviteFriendDisabled;
        secondaryButtons[1] = binding.btnRewardVideoDisabled;
        secondaryButtons[2] = binding.btnRewardSurveyDisabled;
        rowViews[0] = binding.inviteFriendIndicator;
        rowViews[1] = binding.rewardVideoIndicator;
        rowViews[2] = binding.rewardSurveyIndicator;
        subtitleViews[0] = binding.inviteFriendSubtitle;
        subtitleViews[1] = binding.rewardVideoSubtitle;
        subtitleViews[2] = binding.rewardSurveySubtitle;
        footerViews[0] = binding.layoutInviteFriend;
        footerViews[1] = binding.layoutRewardVideo;
        footerViews[2] = binding.layoutRewardSurvey;
        binding.scrollContent.setVisibility(View.VISIBLE);
        binding.btnBack.setOnClickListener(clickListener);
        binding.btnPowerAccount.setOnClickListener(clickListener);
        binding.btnUpgradePowerAccount.setOnClickListener(clickListener);
        binding.layoutInviteFriend.setOnClickListener(clickListener);
        binding.btnInviteFriend.setOnClickListener(clickListener);
        binding.layoutRewardVideo.setOnClickListener(clickListener);
        binding.btnRewardVideo.setOnClickListener(clickListener);
        binding.layoutRewardSurvey.setOnClickListener(clickListener);
        binding.btnRewardSurvey.setOnClickListener(clickListener);
    }

    /**
     * The dialog is shown before the manager is created because the manager reports back through
     * onReady, onPurchasesReady and onConsumed on this listener. The dismissals happen on those
     * paths.
     */
    private void initBilling() {
        this.showProgressDialog(true);
        billingManager = new BillingManager(getApplication(), this);
    }

    /**
     * The upgrade panel and button appear only when there is a cached user and
     * isPowerAccountExpired is true. With no user, both stay hidden.
     */
    private void setupPowerAccountFeatures() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null && user.isPowerAccountExpired()) {
            binding.layoutPowerAccount.setVisibility(View.VISIBLE);
            binding.btnPowerAccount.setVisibility(View.VISIBLE);
            PowerAccountFeaturesAdapter adapter = new PowerAccountFeaturesAdapter(PowerAccountFeaturesAdapter.MODE.COLLAPSE, 3);
            binding.rvPowerAccountFeatures.setAdapter(adapter);
            adapter.submitList(PowerAccountUtil.getPlusDescriptions(this, user.isPowerAccount()));
        } else {
            binding.layoutPowerAccount.setVisibility(View.GONE);
            binding.btnPowerAccount.setVisibility(View.GONE);
        }
    }

    private void setupToolbar() {
        this.setSupportActionBar(this.binding.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Prefixes the message with the localized error label and shows it in an alert.
     */
    void showPurchaseError(String error) {
        showAlert(getString(R.string.tw_error_with_colon) + error);
    }

    /**
     * Exact, case-sensitive linear search. productId must be non-null, because equals is called on
     * it.
     */
    public ProductDetails findProductDetailsById(String productId, List productList) {
        if (productList != null && productList.size() > 0) {
            for (int i = 0; i < productList.size(); i++) {
                if (productId.equals(((ProductDetails) productList.get(i)).getProductId())) {
                    return (ProductDetails) productList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Stores the full server list first, because renderCoinItems and findCreditProduct read it
     * later. Then it collects the ids of visible packs plus their origin ids, so the crossed-out
     * original price can be priced too. For example, visible A with origin A0 and hidden B give
     * [A, A0]. These are queried as in-app products.
     */
    private SingleSource<List> loadInAppProducts(List creditProducts) {
        this.creditProducts = creditProducts;
        List skuList = new ArrayList();
        for (int i = 0; i < creditProducts.size(); i++) {
            CreditProduct creditProduct = (CreditProduct) creditProducts.get(i);
            if (creditProduct.isVisible()) {
                skuList.add(creditProduct.productId);
                if (!TextUtils.isEmpty(creditProduct.originProductId)) {
                    skuList.add(creditProduct.originProductId);
                }
            }
        }
        return queryProducts("inapp", skuList);
    }

    /**
     * Both arguments are ignored. It runs from doOnEvent, so the dialog closes whether the load
     * succeeded or failed.
     */
    private void onProductsLoadFinished(List creditProducts, Throwable throwable) {
        dismissProgressDialog();
    }

    /**
     * An empty or null result renders nothing and leaves any earlier rows in place.
     */
    private void onCreditProductsLoaded(List skuDetailsList) {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            productDetailsList.addAll(skuDetailsList);
            renderCoinItems();
        }
    }

    private void showLoadError(Throwable throwable) {
        TwineUtils.showHttpError(this, throwable);
    }

    /**
     * Uses the subscription query's result when it is non-empty. Otherwise it queries the same ids
     * as in-app products before working out the country from their currency.
     */
    private SingleSource<String> loadProductsForSubs(List skuList, List skuDetailsList) {
        return !CollectionUtils.isEmpty(skuDetailsList) ? resolveCountryCode(skuDetailsList) : queryProducts("inapp", skuList).observeOn(AndroidSchedulers.mainThread())
                .flatMap(inappDetails -> {
                    return resolveCountryCode(inappDetails);
                });
    }

    /**
     * Only closes the dialog. No packs load and no message is shown.
     */
    private void onSubsLoadError(Throwable throwable) {
        dismissProgressDialog();
    }

    /**
     * Takes the currency of the first product only, maps it to a country and saves both in shared
     * prefs, even when the mapping finds no country. A non-empty country is also saved as the
     * purchase country, which lets later visits skip this lookup in loadCountryProducts. Fallbacks
     * are the user's country, then "US". Without a user or any details, the result is "US".
     */
    private Single<String> resolveCountryCode(List skuDetailsList) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null && !CollectionUtils.isEmpty(skuDetailsList)) {
            ProductDetails productDetail = (ProductDetails) skuDetailsList.get(0);
            String currency = PriceUtil.getPriceCurrencyCode(productDetail);
            String countryCode = TwineUtils.getCountryCodeForCurrency(currency);
            UserSharedPrefs.getInstance().setCurrency(TwineApplication.instance, currency, countryCode);
            if (!TextUtils.isEmpty(countryCode)) {
                UserSharedPrefs.getInstance().setCountryCodeForPurchase(GetCoinsActivity.this, countryCode);
                return Single.just(countryCode);
            } else if (!TextUtils.isEmpty(user.getCountryCode())) {
                return Single.just(user.getCountryCode());
            }
        }
        return Single.just("US");
    }

    /**
     * Picks the country in this order: a purchase country saved earlier; the country from the
     * store currency of the user's default package; the user's own country; "US". Nothing happens
     * when there is no cached user.
     */
    private void loadCountryProducts() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null) {
            String countryCode = UserSharedPrefs.getInstance().getCountryCodeForPurchase(GetCoinsActivity.this);
            if (!TextUtils.isEmpty(countryCode)) {
                this.loadProductsForCountry(countryCode);
            } else {
                CreditProduct creditProduct = user.defaultRichPackage;
                if (creditProduct != null && !TextUtils.isEmpty(creditProduct.productId)) {
                    List list = new ArrayList();
                    list.add(user.defaultRichPackage.productId);
                    queryProducts("subs", list).observeOn(AndroidSchedulers.mainThread()).flatMap(list2 -> {
                        return loadProductsForSubs(list, list2);
                    }).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(GetCoinsActivity.this, Lifecycle.Event.ON_DESTROY))).subscribe(countryCode2 -> {
                        this.loadProductsForCountry(countryCode2);
                    }, this::onSubsLoadError);
                } else if (!TextUtils.isEmpty(user.getCountryCode())) {
                    this.loadProductsForCountry(user.getCountryCode());
                } else {
                    this.loadProductsForCountry("US");
                }
            }
        }
    }

    /**
     * Fetches this country's coin packages from the server, then their store details. doOnEvent
     * dismisses the progress dialog on both success and error.
     */
    private void loadProductsForCountry(String countryCode) {
        AppRepository.getInstance().getCreditProducts(countryCode, "coin").flatMap(creditProducts -> {
            return loadInAppProducts(creditProducts);
        }).observeOn(AndroidSchedulers.mainThread()).doOnEvent((creditProducts, throwable) -> {
            onProductsLoadFinished(creditProducts, throwable);
        }).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(GetCoinsActivity.this, Lifecycle.Event.ON_DESTROY))).subscribe(list -> {
            onCreditProductsLoaded(list);
        }, this::showLoadError);
    }

    /**
     * Runs on the UI thread through onReady. A null manager means onDestroy already ran, so it
     * only dismisses the dialog. Without a cached user, products are not loaded.
     */
    private void onBillingReady() {
        if (this.billingManager == null) {
            dismissProgressDialog();
        } else {
            billingReady = true;
            User currentUser = UserDataManager.INSTANCE.getCachedUser();
            if (currentUser != null) {
                this.loadCountryProducts();
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Only logs the outcome, and the same word appears in both messages. Coins are granted through
     * submitIapTransaction in onPurchasesResult, not here.
     */
    private void onConsumeResult(String error) {
        this.dismissProgress();
        if (this.billingManager == null) return;
        if (TextUtils.isEmpty(error)) {
            Log.debug(logTag, "Consumption successful. Provisioning.");
        } else {
            Log.debug(logTag, "Consumption unsuccessful. Provisioning.");
        }
    }

    private void onPurchasesResult(List purchases, int billingResultCode) {
        try {
            User currentUser = UserDataManager.INSTANCE.getCachedUser();
            if (this.billingManager != null && currentUser != null) {
                // Must hash the same value launchBillingFlow passes as the account id, or every
                // purchase fails the check below.
                String hashedUserId = TwineUtils.md5(String.valueOf(currentUser.id));
                Iterator iterator = purchases.iterator();
                while (iterator.hasNext()) {
                    Purchase purchase = (Purchase) iterator.next();
                    if (billingResultCode == BillingClient.BillingResponseCode.OK) {
                        // Purchases that are already acknowledged are skipped, so each one is
                        // handled once.
                        if (purchase != null && !purchase.isAcknowledged()) {
                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                            if (accountIdentifiers != null && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId()) && hashedUserId.equals(accountIdentifiers.getObfuscatedAccountId())) {
                                savePurchasedCredits(purchase);
                                trackPurchaseProducts(purchase);
                                Iterator iterator2 = purchase.getProducts().iterator();
                                while (iterator2.hasNext()) {
                                    String product = (String) iterator2.next();
                                    submitIapTransaction("consumable", purchase.getPackageName(), product, purchase.getPurchaseToken(), purchase.getOrderId());
                                }
                                // Called once per matching purchase, inside the loop.
                                billingManager.refreshPurchases();
                            } else {
                                String error = String.format(Locale.US, "onPurchasesUpdated invalid accountIdentifiers user_id: %s, Package: %s, Products: %s, Token: %s, Order ID: %s", currentUser.id, purchase.getPackageName(), TextUtils.join(", ", purchase.getProducts()), purchase.getPurchaseToken(), purchase.getOrderId());
                                FirebaseCrashlytics.getInstance().recordException(new Exception(error));
                            }
                        }
                    } else {
                        // A user cancel is recorded but shows no dialog; any other failure shows
                        // the numeric code appended to the message.
                        if (billingResultCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                            showPurchaseError(getString(R.string.tw_plus_error_purchasing) + billingResultCode);
                        }
                        String error = purchase != null
                                ? String.format(Locale.US, "onPurchasesUpdated failed user_id: %s, Package: %s, Products: %s, Token: %s, Order ID: %s, Error code: %d", currentUser.id, purchase.getPackageName(), TextUtils.join(", ", purchase.getProducts()), purchase.getPurchaseToken(), purchase.getOrderId(), billingResultCode)
                                : String.format(Locale.US, "onPurchasesUpdated failed user_id: %s, error code: %d", currentUser.id, billingResultCode);
                        FirebaseCrashlytics.getInstance().recordException(new Exception(error));
                        return;
                    }
                }
                return;
            }
            return;
        } catch (Exception exception) {
            Timber.d(exception);
        } finally {
            dismissProgressDialog();
        }
    }

    /**
     * Turns the billing callback into one onNext followed by onComplete. The BillingResult is
     * ignored, so a failed query just emits whatever list the library passed. Exceptions thrown
     * while making the call, such as a null manager after onDestroy, go to onError.
     */
    private void queryProductDetails(String productType, List skuList, Observer observer) {
        try {
            this.billingManager.queryProductDetails(productType, skuList, (billingResult, productDetails) -> {
                observer.onNext(productDetails);
                observer.onComplete();
            });
        } catch (Throwable exception) {
            observer.onError(exception);
        }
    }

    private void onProductClicked(ProductDetails productDetails, View view) {
        this.launchBillingFlow(productDetails);
    }

    /**
     * Only products whose store details were loaded on this screen are tracked.
     */
    private void trackPurchaseProducts(Purchase purchase) {
        if (purchase != null) {
            Iterator iterator = purchase.getProducts().iterator();
            while (iterator.hasNext()) {
                String productId = iterator.next().toString();
                ProductDetails productDetails = this.findProductDetails(productId);
                if (productDetails != null) {
                    TrackingUtil.trackBuyCoinPackage(productDetails.getProductId(), fromScreen);
                }
            }
        }
    }

    /**
     * Sets the tier flag only to true, for products that have a tier pricing id; nothing here
     * resets it. Any error is swallowed.
     */
    private void savePurchasedCredits(Purchase purchase) {
        try {
            for (Object product : purchase.getProducts()) {
                CreditProduct creditProduct = findCreditProduct((String) product);
                if (creditProduct != null && creditProduct.hasTierPricingId()) {
                    UserSharedPrefs.getInstance().setTier2(TwineApplication.instance, creditProduct.hasTierPricingId());
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * A disabled row has its active button hidden, so tapping the row then does nothing.
     */
    private void openInviteFriend() {
        if (binding.btnInviteFriend.getVisibility() == View.VISIBLE) {
            startActivity(new Intent(getApplicationContext(), InviteFriendActivity.class));
        }
    }

    /**
     * The tap is tracked even when billing is not ready. The MD5 account id passed here is the
     * value onPurchasesResult compares later.
     */
    private void launchBillingFlow(ProductDetails productDetails) {
        if (productDetails != null) {
            TrackingUtil.trackCheckCoinPackage(productDetails.getProductId(), fromScreen);
            if (this.billingReady) {
                User user = UserDataManager.INSTANCE.getCachedUser();
                if (this.billingManager != null && user != null) {
                    this.billingManager.launchBillingFlow(this, productDetails, TwineUtils.md5(String.valueOf(user.id)));
                }
            }
        }
    }

    /**
     * On close, finished or not, it posts ReloadRewardVideoEvent. This activity's own subscriber
     * then rebuilds the video row.
     */
    private void showRewardVideo() {
        if (binding.btnRewardVideo.getVisibility() == View.VISIBLE) {
            AppodealHelper.showRewardedVideo(GetCoinsActivity.this, new AppodealRewardedVideoCallbacks() {
                @Override
                public void onRewardedVideoNotReady() {
                    ToastUtil.showToast(GetCoinsActivity.this, getString(R.string.tw_reward_video_is_initializing));
                }

                @Override
                public void onRewardedVideoClosed(boolean finished) {
                    EventBus.getDefault().post(new ReloadRewardVideoEvent());
                }
            });
        }
    }

    private void showRewardSurvey() {
        if (binding.btnRewardSurvey.getVisibility() == View.VISIBLE) {
            // Relies on pollfishHelper having been initialized in onResume.
            pollfishHelper.showSurvey();
        }
    }

    /**
     * Single.fromObservable needs exactly one item, and queryProductDetails emits one before
     * completing.
     */
    private Single<List> queryProducts(String productType, List skuList) {
        return Single.fromObservable(observer -> {
            queryProductDetails(productType, skuList, observer);
        });
    }

    /**
     * Does nothing without a rule or a cached user. The invite row is always shown enabled. The
     * video row needs rule.rewardAd with a positive amount, and the survey row needs
     * rule.rewardPollfish. When the balance reaches the limit (for example a limit of 100 and 100
     * credits), all free options are hidden and the title changes to the limit text.
     */
    private void bindCreditRules(CreditRule rule, int credits) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (rule == null || user == null) return;
        setSubtitleVisible(0, true);
        setButtonRowState(0, true);
        binding.btnInviteFriend.setText(String.valueOf(rule.inviteFriendCredits));
        binding.btnInviteFriendDisabled.setText(String.valueOf(rule.inviteFriendCredits));
        if (rule.rewardAd != null && rule.rewardAd.amount > 0) {
            binding.btnRewardVideo.setText(String.valueOf(rule.rewardAd.amount));
            binding.btnRewardVideoDisabled.setText(String.valueOf(rule.rewardAd.amount));
            setSubtitleVisible(1, true);
            setButtonRowState(1, user.getCanClaimVideoReward());
            startVideoCountdown();
        } else {
            setSubtitleVisible(1, false);
        }
        if (rule.rewardPollfish != null) {
            setSubtitleVisible(2, true);
            setButtonRowState(2, user.getCanClaimSurveyReward());
            startSurveyCountdown();
        } else {
            setSubtitleVisible(2, false);
        }
        if (credits >= rule.limit) {
            binding.layoutFreeCoinOptions.setVisibility(View.GONE);
            binding.tvFreeCoinTitle.setText(R.string.tw_plus_get_limit_coin);
        } else {
            binding.layoutFreeCoinOptions.setVisibility(View.VISIBLE);
            binding.tvFreeCoinTitle.setText(R.string.tw_plus_get_free_coin);
        }
    }

    /**
     * Clears and rebuilds every row on each call, so it can be rerun after a power-account change.
     * Icons go by list position: indices 0–2 use their own icon, and index 4 falls back to
     * tw_coin_pack_3. The price comes from the store when its details exist, otherwise from the
     * server. Extra coins show only when isPowerAccountExpired is false. Only rows with store
     * details are tappable.
     */
    private void renderCoinItems() {
        binding.layoutCoinPackages.removeAllViews();
        if (creditProducts != null) {
            for (int i = 0; i < creditProducts.size(); i++) {
                CreditProduct creditProduct = (CreditProduct) creditProducts.get(i);
                if (creditProduct != null && creditProduct.isVisible()) {
                    ViewCoinItemBinding viewCoinItemBinding = DataBindingUtil.inflate(LayoutInflater.from(getCurrentActivity()), R.layout.view_coin_item, binding.layoutCoinPackages, false);
                    viewCoinItemBinding.ivCoin.setImageResource(i < coinIcons.length ? coinIcons[i % coinIcons.length] : coinIcons[coinIcons.length - 1]);
                    ProductDetails productDetails = this.findProductDetailsById(creditProduct.productId, productDetailsList);
                    if (productDetails != null) {
                        viewCoinItemBinding.tvPrice.setText(PriceUtil.getFormattedPrice(productDetails));
                    } else {
                        viewCoinItemBinding.tvPrice.setText(creditProduct.price);
                    }
                    viewCoinItemBinding.tvCoinAmount.setText(String.valueOf(creditProduct.coin));
                    User user = UserDataManager.INSTANCE.getCachedUser();
                    if (user != null && !user.isPowerAccountExpired()) {
                        viewCoinItemBinding.layoutExtraCoin.setVisibility(View.VISIBLE);
                        viewCoinItemBinding.tvExtraCoin.setText(String.format(Locale.ROOT, "+%d", creditProduct.extraCoin));
                    } else {
                        viewCoinItemBinding.layoutExtraCoin.setVisibility(View.GONE);
                    }
                    viewCoinItemBinding.tvLabel.setVisibility(TextUtils.isEmpty(creditProduct.label) ? View.GONE : View.VISIBLE);
                    viewCoinItemBinding.tvLabel.setText(creditProduct.label);
                    if (!TextUtils.isEmpty(creditProduct.originProductId)) {
                        ProductDetails originProductDetails = findProductDetailsById(creditProduct.originProductId, productDetailsList);
                        if (originProductDetails != null) {
                            // The STRIKE_THRU flag is ORed onto the existing paint flags so they
                            // are kept, which marks this as the original price.
                            viewCoinItemBinding.tvOriginPrice.setPaintFlags(viewCoinItemBinding.tvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            viewCoinItemBinding.tvOriginPrice.setVisibility(View.VISIBLE);
                            viewCoinItemBinding.tvOriginPrice.setText(PriceUtil.getFormattedPrice(originProductDetails));
                        }
                    } else {
                        viewCoinItemBinding.tvOriginPrice.setVisibility(View.GONE);
                    }
                    viewCoinItemBinding.tvPrice.setTag(creditProduct);
                    if (productDetails != null) {
                        viewCoinItemBinding.getRoot().setOnClickListener(v -> onProductClicked(productDetails, v));
                    }
                    binding.layoutCoinPackages.addView(viewCoinItemBinding.getRoot());
                }
            }
        }
    }

    /**
     * Shows a verifying notice, builds the transaction and queues it with IapProcessJob. The
     * country comes from the saved purchase country, then the user's country, then "US", the same
     * order used when the packs were loaded.
     */
    public void submitIapTransaction(String type, String packageName, String productId, String productToken, String transactionId) {
        NotificationFragment.show(getString(R.string.tw_plus_wait_verify), R.drawable.tw_ic_purchase_verifying, null);
        IapTransaction iapTransaction = new IapTransaction();
        iapTransaction.packageName = packageName;
        iapTransaction.productId = productId;
        iapTransaction.transactionId = transactionId;
        iapTransaction.type = type;
        iapTransaction.productToken = productToken;
        if (!TextUtils.isEmpty(UserSharedPrefs.getInstance().getCountryCodeForPurchase(GetCoinsActivity.this))) {
            iapTransaction.countryCode = UserSharedPrefs.getInstance().getCountryCodeForPurchase(GetCoinsActivity.this);
        } else {
            User user = UserDataManager.INSTANCE.getCachedUser();
            if (user != null && !TextUtils.isEmpty(user.getCountryCode())) {
                iapTransaction.countryCode = user.getCountryCode();
            } else {
                iapTransaction.countryCode = "US";
            }
        }
        IapProcessJob.enqueue(iapTransaction);
    }

    /**
     * Setting billingManager to null makes later billing callbacks stop at their null checks. Both
     * timers are cancelled so their onFinish cannot update a destroyed screen.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (this.billingManager != null) {
            this.billingManager.destroy();
            this.billingManager = null;
        }
        if (this.pollfishHelper != null) {
            this.pollfishHelper.release();
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        if (this.surveyCountDownTimer != null) {
            this.surveyCountDownTimer.cancel();
            this.surveyCountDownTimer = null;
        }
    }

    /**
     * The extra-coin labels depend on power-account state, so the pack rows are rebuilt and the
     * upgrade panel is shown or hidden again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) @Override public void onEvent(PowerAccountUpdatedEvent event) {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null && !user.isPowerAccountExpired()) {
            hideBanner();
        }
        renderCoinItems();
        updatePowerAccountVisibility();
    }

    private void updatePowerAccountVisibility() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user != null && user.isPowerAccountExpired()) {
            binding.layoutPowerAccount.setVisibility(View.VISIBLE);
            binding.btnPowerAccount.setVisibility(View.VISIBLE);
            return;
        }
        binding.layoutPowerAccount.setVisibility(View.GONE);
        binding.btnPowerAccount.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(ReloadRewardSurveyEvent event) {
        refreshSurveyRewardUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(ReloadRewardVideoEvent event) {
        refreshVideoRewardUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(UserCreditsUpdatedEvent event) {
        refreshCredits();
    }

    /**
     * Runs on every start, so the balance and free-coin rows are current whenever the screen
     * becomes visible.
     */
    @Override protected void onStart() {
        super.onStart();
        refreshCredits();
    }

    /**
     * The helper is initialized again on every resume with the same callback.
     */
    @Override protected void onResume() {
        super.onResume();
        pollfishHelper.initialize(this, pollfishCallback);
    }

    /**
     * Called from the video timer's onFinish and from ReloadRewardVideoEvent. With no reward
     * amount, the row is both hidden and disabled.
     */
    private void refreshVideoRewardUI() {
        UserDataManager m = UserDataManager.INSTANCE;
        User user = m.getCachedUser();
        if (user == null) return;
        int rewardAd = m.getRewardAdAmount();
        if (rewardAd > 0) {
            setSubtitleVisible(1, true);
            setButtonRowState(1, user.getCanClaimVideoReward());
            startVideoCountdown();
        } else {
            setSubtitleVisible(1, false);
            setButtonRowState(1, false);
        }
    }

    /**
     * Survey counterpart of refreshVideoRewardUI, triggered by its timer and by
     * ReloadRewardSurveyEvent.
     */
    private void refreshSurveyRewardUI() {
        UserDataManager m = UserDataManager.INSTANCE;
        User user = m.getCachedUser();
        if (user == null) return;
        RewardPollfish reward = m.getRewardPollfish();
        if (reward != null) {
            setSubtitleVisible(2, true);
            setButtonRowState(2, user.getCanClaimSurveyReward());
            startSurveyCountdown();
        } else {
            setSubtitleVisible(2, false);
            setButtonRowState(2, false);
        }
    }

    /**
     * Skips everything until there is a user, a channel setting and a bound layout. Users for whom
     * isFemaleSeekingMen is true get the female rules; everyone else gets the others rules.
     */
    private void refreshCredits() {
        User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null || user.channelSetting == null || binding == null) {
            return;
        }
        int credits = user.getCredits();
        binding.tvCoinBalance.setText(String.valueOf(credits));
        updatePowerAccountVisibility();
        if (user.channelSetting.getCreditRules != null) {
            bindCreditRules(user.isFemaleSeekingMen() ? user.channelSetting.getCreditRules.female : user.channelSetting.getCreditRules.others, credits);
        }
    }

    @Override public void onConsumed(String purchaseToken, BillingResult billingResult) {
        // An acknowledgement comes with a null result; a consume carries the library's result.
        String error = billingResult != null && billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? billingResult.getDebugMessage() : null;
        this.runOnUiThread(() -> onConsumeResult(error));
    }

    /**
     * Billing callbacks can arrive off the main thread, so the work moves to the UI thread. Note
     * that the argument order is swapped for onPurchasesResult.
     */
    @Override public void onPurchasesReady(int responseCode, List purchaseList) {
        this.runOnUiThread(() -> onPurchasesResult(purchaseList, responseCode));
    }

    @Override public void onReady() {
        this.runOnUiThread(() -> onBillingReady());
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog.
     */
    void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.tw_ok), null);
        builder.create().show();
    }

    /**
     * The extra key must match the one read in initViews.
     */
    public static Intent newIntent(Context context, String fromScreen) {
        Intent intent = new Intent(context, GetCoinsActivity.class);
        intent.putExtra("EXTRA_FROM_SCREEN", fromScreen);
        return intent;
    }
}
