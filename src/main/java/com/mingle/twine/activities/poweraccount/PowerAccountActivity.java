/*
 * Shows the paid membership screen: a timed feature carousel, the purchasable packages priced
 * through Google Play Billing, and either a buy button or a panel for an active membership.
 * Loading starts when the BillingManager reports ready. A country is chosen: the saved purchase
 * country, else the currency of the user's default package, else the user's country, else "US".
 * The backend's products for that country are fetched, and their details are queried as
 * subscriptions and then as in-app products into productDetailsById before cards are built. One
 * tap selects a card; a second tap or the buy button starts the billing flow with an md5 of the
 * user id as account id, and matching purchase updates are queued as IapTransaction jobs. An
 * active sale event recolors the screen and runs a countdown whose end reloads the packages.
 */
package com.mingle.twine.activities.poweraccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.RequestManager;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mingle.DutchCupid.R;
import com.mingle.global.utils.GlideUtil;
import com.mingle.global.utils.date.DateTimeUtil;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseTwineActivity;
import com.mingle.twine.activities.settings.TermConditionsActivity;
import com.mingle.twine.billing.BillingManager;
import com.mingle.twine.billing.PriceUtil;
import com.mingle.twine.data.UserDataManager;
import com.mingle.twine.data.UserSharedPrefs;
import com.mingle.twine.databinding.ActivityPowerAccountBinding;
import com.mingle.twine.databinding.LayoutPowerAccountPackageBinding;
import com.mingle.twine.fragments.dialog.NotificationFragment;
import com.mingle.twine.models.CreditProduct;
import com.mingle.twine.models.IapTransaction;
import com.mingle.twine.models.SaleEventCampaign;
import com.mingle.twine.models.User;
import com.mingle.twine.models.eventbus.DiscountRewardEvent;
import com.mingle.twine.models.eventbus.PowerAccountUpdatedEvent;
import com.mingle.twine.models.eventbus.UserReloadedEvent;
import com.mingle.twine.net.jobs.IapProcessJob;
import com.mingle.twine.repository.AppRepository;
import com.mingle.twine.utils.DebouncedOnClickListener;
import com.mingle.twine.utils.PowerAccountUtil;
import com.mingle.twine.utils.TextCountDownHelper;
import com.mingle.twine.utils.TwineDialogHelper;
import com.mingle.twine.utils.TwineSessionManager;
import com.mingle.twine.utils.TwineUtils;
import com.mingle.twine.utils.scheduler.SchedulerUtils;
import com.mingle.twine.utils.tracking.TrackingUtil;
import com.mingle.twine.views.adapters.PowerAccountPagerAdapter;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.plaidapp.util.ColorUtils;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Acts as its own BillingManager listener. Each callback re-posts its work with runOnUiThread, so
 * view and map updates run on the main thread whatever thread the BillingManager calls from.
 */
public class PowerAccountActivity extends BaseTwineActivity implements BillingManager.BillingUpdatesListener {
    /**
     * Screen name from the TRACKING_SCREEN_NAME extra. It is sent with every tracking call and
     * used by setupPager to open the matching feature page. It stays null when the intent has no
     * extras.
     */
    public String trackingScreenName;
    /**
     * Created in initBilling and set to null in onDestroy. The null checks in the query and
     * purchase paths make late billing callbacks do nothing after that.
     */
    private BillingManager billingManager;
    private ActivityPowerAccountBinding binding;
    /**
     * Set once billing connects; launchPurchaseFlow ignores purchase attempts until then.
     */
    private boolean billingReady;
    /**
     * Play product details keyed by product id, filled from both the subscription and the in-app
     * query results. It is cleared at the start of each load so details from an earlier country
     * are not mixed in. Purchases are mapped back to product types through it.
     */
    private final Map < String, ProductDetails > productDetailsById = new HashMap < > ();
    /**
     * Backend products kept by filterPurchasableProducts, one per map key. buildPackageWrappers
     * sorts it in place and findCreditProductById searches it.
     */
    private final List < CreditProduct > creditProducts = new ArrayList < > ();
    private TextCountDownHelper countDownHelper;
    /**
     * The package card currently selected. Its tag holds the product id that
     * purchaseSelectedPackage looks up.
     */
    private View selectedPackageView;
    /**
     * Color for the buy button, the window bars and the policy links: the app primary color, or
     * the sale campaign color when that color parses.
     */
    private int primaryColor;
    private final Handler handler = new Handler();
    /**
     * Each run moves the carousel one page and re-arms itself through resetSlideTimer, so it keeps
     * cycling until its callbacks are removed.
     */
    private final Runnable slideRunnable = () -> advancePage();

    /**
     * Arms the carousel with only the base 3000 ms delay.
     */
    private void resetSlideTimer() {
        scheduleSlide(0);
    }

    /**
     * Removing pending callbacks first keeps a single slide queued, so repeated calls restart the
     * delay instead of stacking advances. The delay is 3000 ms plus the extra given; the 2000 ms
     * used after a drag gives 5000 ms.
     */
    private void scheduleSlide(long delayMillis) {
        handler.removeCallbacks(slideRunnable);
        handler.postDelayed(slideRunnable, 3000 + delayMillis);
    }

    /**
     * All four buttons share one debounced listener, which tells them apart by view identity.
     */
    private void bindClickListeners() {
        binding.btnClose.setOnClickListener(clickListener);
        binding.btnPurchase.setOnClickListener(clickListener);
        binding.layoutBought.btnContactUs.setOnClickListener(clickListener);
        binding.layoutLoadError.btnRetry.setOnClickListener(clickListener);
    }

    /**
     * Accepts null because the first selection passes the empty previous selection. It marks the
     * card selected and switches the tick badge between the green ticked state and the empty light
     * state.
     */
    private void setPackageSelected(View packageView, boolean selected) {
        if (packageView != null) {
            packageView.setSelected(selected);
            final AppCompatImageView ivSelected = packageView.findViewById(R.id.ivSelected);
            if (ivSelected != null) {
                if (selected) {
                    ivSelected.setBackgroundDrawable(ContextCompat.getDrawable(packageView.getContext(), R.drawable.rounded_green_color_background));
                    ivSelected.setImageResource(R.drawable.ic_vector_tick_white);
                } else {
                    ivSelected.setBackgroundDrawable(ContextCompat.getDrawable(packageView.getContext(), R.drawable.rounded_shimmer_color_light));
                    ivSelected.setImageResource(0);
                }
            }
        }
    }

    private void applyWindowColors(int color) {
        try {
            // The status bar gets the color scrimified at 0.5 and the navigation bar the plain color.
            // Failures are only logged.
            getWindow().setStatusBarColor(ColorUtils.scrimify(color, 0.5f));
            getWindow().setNavigationBarColor(color);
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    private void sendIapTransaction(String type, String packageName, String productId, String purchaseToken, String orderId) {
        // The waiting notice is shown before the job is queued; the verification itself is left to
        // IapProcessJob.
        NotificationFragment.show(getString(R.string.tw_plus_wait_verify), R.drawable.ic_fragment_message_notification_success, null);

        IapTransaction transaction = new IapTransaction();
        transaction.packageName = packageName;
        transaction.productId = productId;
        transaction.transactionId = orderId;
        transaction.type = type;
        transaction.productToken = purchaseToken;
        // Country precedence is the country saved for purchases, then the cached user's country,
        // then "US". This is the same order used when choosing which products to load.
        if (!TextUtils.isEmpty(UserSharedPrefs.getInstance().getCountryCodeForPurchase(this))) {
            transaction.countryCode = UserSharedPrefs.getInstance().getCountryCodeForPurchase(this);
        } else if (UserDataManager.INSTANCE.getCachedUser() != null && !TextUtils.isEmpty(UserDataManager.INSTANCE.getCachedUser().getCountryCode())) {
            transaction.countryCode = UserDataManager.INSTANCE.getCachedUser().getCountryCode();
        } else {
            transaction.countryCode = "US";
        }
        IapProcessJob.enqueue(transaction);
    }

    /**
     * Switches between the purchase view and the bought view based on the cached user. It returns
     * early while the user, its channelSetting or the binding is missing.
     */
    private void refreshMembershipState() {
        final User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null || user.channelSetting == null || binding == null) {
            return;
        }
        // Expired members always get the buy button. With no sale event, the banner and countdown
        // are hidden and the packages are shown. During a sale, only the banner and countdown are
        // turned on and the other panels are left as they were.
        if (user.isPowerAccountExpired()) {
            if (!TwineSessionManager.getInstance().isSaleEventActive()) {
                binding.ivSaleBanner.setVisibility(View.GONE);
                binding.tvSaleCountdown.setVisibility(View.GONE);
                binding.layoutBought.layoutBoughtContainer.setVisibility(View.GONE);
                binding.layoutPackages.setVisibility(View.VISIBLE);
            } else {
                binding.ivSaleBanner.setVisibility(View.VISIBLE);
                binding.tvSaleCountdown.setVisibility(View.VISIBLE);
            }
            binding.btnPurchase.setVisibility(View.VISIBLE);
        } else {
            binding.ivSaleBanner.setVisibility(View.GONE);
            binding.tvSaleCountdown.setVisibility(View.GONE);
            binding.layoutBought.layoutBoughtContainer.setVisibility(View.VISIBLE);
            binding.layoutPackages.setVisibility(View.GONE);
            binding.btnPurchase.setVisibility(View.GONE);
            // Lifetime members get a bold title and no end date. Others see
            // powerAccountActiveUntil, parsed as an ISO timestamp with offset and shown as
            // abbreviated month, day and year. A date that fails to parse leaves the text
            // unchanged.
            if (user.isLifetimePowerAccount()) {
                binding.layoutBought.tvBoughtTitle.setText(R.string.pa_lifetime_membership);
                binding.layoutBought.tvBoughtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                binding.layoutBought.tvActiveUntil.setVisibility(View.GONE);
            } else {
                binding.layoutBought.tvBoughtTitle.setText(R.string.tw_plus_inapp_expired);
                final Date expirationDate = DateTimeUtil.parseDate(user.powerAccountActiveUntil, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                if (expirationDate != null) {
                    binding.layoutBought.tvActiveUntil.setText(DateTimeUtil.formatDate(expirationDate, "MMM dd, yyyy"));
                }
            }
        }
    }

    /**
     * The helper writes the remaining time into tvSaleCountdown with the given label and calls
     * onCountdownFinished when time runs out. onDestroy cancels it.
     */
    private void startSaleCountdown(String campaignEndTime) {
        countDownHelper = new TextCountDownHelper(new WeakReference < > (getCurrentActivity()), campaignEndTime, () -> onCountdownFinished(), binding.tvSaleCountdown, getString(R.string.tw_sale_event_sale_ends_in));
        countDownHelper.startCountDown();
    }

    /**
     * Entry point of every package load: billing connection, the retry button and the end of the
     * sale countdown all call it. Both collections are cleared first so new results replace old
     * ones.
     */
    private void loadPackagesForCountry() {
        productDetailsById.clear();
        creditProducts.clear();
        final User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null) {
            return;
        }
        final String selectedCountryCode = UserSharedPrefs.getInstance().getCountryCodeForPurchase(this);
        // A country saved from an earlier currency lookup wins. Otherwise the user's default
        // package is queried so its Play currency can reveal the country. After that come the
        // user's own country and then "US".
        if (!TextUtils.isEmpty(selectedCountryCode)) {
            loadProductsForCountry(selectedCountryCode);
        } else if (user.defaultRichPackage != null && !TextUtils.isEmpty(user.defaultRichPackage.productId)) {
            querySubscriptionForProduct(user.defaultRichPackage.productId);
        } else if (!TextUtils.isEmpty(user.getCountryCode())) {
            loadProductsForCountry(user.getCountryCode());
        } else {
            loadProductsForCountry("US");
        }
    }

    /**
     * Builds one display model per product that has Play details, in ascending duration order. A
     * first pass takes the first 3-month product that is not a user discount and has details as
     * the reference. Its monthly price drives preselection and the automatic savings labels. The
     * list passed in is sorted in place, and from displayPackages that list is the shared
     * creditProducts.
     */
    private List < PackageWrapper > buildPackageWrappers(List < CreditProduct > products) {
        final List < PackageWrapper > wrappers = new ArrayList < > ();
        if (TwineUtils.isNullOrEmpty(products)) {
            return wrappers;
        }

        // Both branches sort by duration in ascending order; the Comparator.comparingInt form is
        // used only on API 24 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(products, Comparator.comparingInt(o -> o.duration));
        } else {
            Collections.sort(products, (o1, o2) -> Integer.compare(o1.duration, o2.duration));
        }

        // An empty id and zero price mean no reference was found, which turns off both
        // preselection and the automatic labels.
        String cheapProductId = "";
        long pricePerMonth = 0L;

        for (CreditProduct product: products) {
            if (product.isUserDiscountPackage) {
                continue;
            }

            // Duration is in days. Integer division maps 90 to 3, 180 to 6, 365 to 12, and
            // anything under 30 to 0.
            final int months = product.duration / 30;
            if (TextUtils.isEmpty(cheapProductId) && months == 3) {
                final ProductDetails productDetails = productDetailsById.get(product.productId);
                if (productDetails != null) {
                    cheapProductId = product.productId;
                    // The reference monthly price is in micros: a 3-month package at 29,970,000
                    // micros gives 9,990,000 per month.
                    pricePerMonth = PriceUtil.getPriceAmountMicros(productDetails) / (product.duration / 30);
                    break;
                }
            }
        }

        for (CreditProduct product: products) {
            final ProductDetails productDetails = productDetailsById.get(product.productId);
            if (productDetails == null) {
                continue;
            }

            final int months = product.duration / 30;
            final boolean lifetime = product.isLifetimePackage();
            final boolean recurring = product.isSubscription();
            // Header by length: 3 months recommended, 6 popular, 12 best deal, lifetime most
            // efficient. A value of 0 means no header, and showPackages then hides the header
            // view.
            final int titleResId = (months == 3) ? R.string.pa_recommended :
                (months == 6) ? R.string.pa_popular :
                (months == 12) ? R.string.pa_best_deal :
                lifetime ? R.string.pa_most_efficient : 0;

            // Only the reference 3-month package starts selected.
            final boolean selected = product.productId != null
                && product.productId.equalsIgnoreCase(cheapProductId);

            final CharSequence priceText = getPriceText(product, productDetails);
            final CharSequence subPriceText = getDiscountPriceText(product, productDetails);
            final CharSequence priceTextPerMonth = formatPricePerMonth(product, productDetails);


            //auto fill discount price
            if (TextUtils.isEmpty(product.label) && !product.isUserDiscountPackage && !product.isLifetimePackage() && (TextUtils.isEmpty(product.originProductId) || product.originProductId.equalsIgnoreCase(product.productId))) {
                // Labels are filled only for plain packages: no backend label, no user discount,
                // not lifetime, not replacing another product, and not the reference itself.
                // months > 0 avoids dividing by zero. Savings are the drop in monthly price
                // against the reference, in whole percent. For example, a reference of 10,000,000
                // micros per month and a 12-month price of 84,000,000 gives 7,000,000 per month,
                // so (10,000,000 - 7,000,000) * 100 / 10,000,000 = 30 and the label is "SAVE 30%".
                // The label is written into the CreditProduct, so a later build finds it set and
                // skips this step.
                if (cheapProductId != null && pricePerMonth != 0L && months > 0 && !cheapProductId.equals(productDetails.getProductId())) {
                    final long discount = (pricePerMonth - PriceUtil.getPriceAmountMicros(productDetails) / months) * 100 / pricePerMonth;
                    product.label = String.format(Locale.US, "SAVE %d%%", discount);
                }
            }

            // product.label is passed after any automatic fill above.
            wrappers.add(new PackageWrapper(product, titleResId, priceText, subPriceText, priceTextPerMonth, product.label, months, lifetime, recurring, selected));
        }
        return wrappers;
    }

    /**
     * Shows a plain modal message whose single OK button only closes it.
     */
    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.tw_ok), null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Wraps the current creditProducts in a Single, builds wrappers through
     * applyComputationSchedulers and shows them. AutoDispose drops the result if the activity
     * reaches ON_DESTROY first. Errors are only printed.
     */
    private void displayPackages() {
        Single.just(creditProducts).map(this::buildPackageWrappers).compose(SchedulerUtils.applyComputationSchedulers())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(this::showPackages, Throwable::printStackTrace);
    }

    /**
     * Setting the offscreen limit to the page count keeps every feature page alive while the
     * carousel cycles.
     */
    private void setupPager() {
        PowerAccountPagerAdapter adapter = new PowerAccountPagerAdapter(this);
        binding.viewPager.setOffscreenPageLimit(adapter.getCount());
        binding.viewPager.setAdapter(adapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The indicator color follows the feature of the newly selected page.
                final PowerAccountPagerAdapter.PlusFeature info = adapter.getFeature(position);
                if (info != null) {
                    binding.pageIndicator.setSelectedColor(info.getColor());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging cancels automatic sliding; once the pager is idle again, sliding
                // resumes after 5000 ms.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(slideRunnable);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    scheduleSlide(2000L);
                }
            }
        });
        // Opens on the feature matching the screen that launched the activity. The Pair holds the
        // feature and its page index.
        final Pair selectedFeature = adapter.findFeatureWithIndex(trackingScreenName);
        if (selectedFeature != null) {
            binding.pageIndicator.setSelectedColor(((PowerAccountPagerAdapter.PlusFeature) selectedFeature.getFirst()).getColor());
            binding.viewPager.setCurrentItem((Integer) selectedFeature.getSecond());
        }
    }

    private void initBilling() {
        // The progress dialog shown here is dismissed in onInAppDetailsLoaded, or in
        // onBillingConnected when the manager is gone. Loading itself begins from onReady.
        showProgressDialog(false);
        billingManager = new BillingManager(getApplication(), this);
    }

    /**
     * Must run before setupPolicyText, which colors the policy links with primaryColor. During a
     * sale event, the campaign color replaces the default when it parses; a bad value is logged
     * and the default is kept. The sale banner load and countdown start here too.
     */
    private void setupTheme() {
        this.primaryColor = ContextCompat.getColor(this, R.color.tw_primaryColor);
        if (isPlusMember()) {
            final SaleEventCampaign saleCampaign = TwineSessionManager.getInstance().getSaleEventCampaign();

            try {
                this.primaryColor = Color.parseColor(saleCampaign.getColor());
            } catch (Exception e) {
                Timber.d(e);
            }

            GlideUtil.withRequestManager(this, manager -> loadSaleBanner(saleCampaign, manager));

            startSaleCountdown(saleCampaign.getEndDate());
        }
        binding.btnPurchase.setBackgroundColor(this.primaryColor);

        applyWindowColors(primaryColor);
    }

    /**
     * True while the session manager reports an active sale event; setupTheme uses it to decide
     * whether to apply the campaign styling.
     */
    private boolean isPlusMember() {
        return TwineSessionManager.getInstance().isSaleEventActive();
    }

    /**
     * When the sale countdown runs out, reloads the packages and rechecks which panels to show.
     */
    private void onCountdownFinished() {
        loadPackagesForCountry();
        refreshMembershipState();
    }

    /**
     * A tap on a new card selects it and deselects the previous one. A tap on the card already
     * selected starts the purchase. The performClick calls from showPackages also come through
     * here.
     */
    private void onPackageSelected(View view) {
        if ((selectedPackageView != null) && (selectedPackageView == view)) {
            purchaseSelectedPackage();
            return;
        }

        setPackageSelected(selectedPackageView, false);
        selectedPackageView = view;
        setPackageSelected(selectedPackageView, true);
    }

    /**
     * Replaces all cards; an empty list shows the retry panel instead. Each card is styled by its
     * length and tagged with its product id.
     */
    private void showPackages(List < PackageWrapper > packageWrappers) {
        final View.OnClickListener onPackageClickListener = this::onPackageSelected;
        binding.layoutPackages.removeAllViews();
        if (CollectionUtils.isEmpty(packageWrappers)) {
            binding.layoutLoadError.layoutErrorContent.setVisibility(View.VISIBLE);
            return;
        }
        for (PackageWrapper wrapper: packageWrappers) {
            final LayoutPowerAccountPackageBinding packBinding = LayoutPowerAccountPackageBinding.inflate(LayoutInflater.from(getCurrentActivity()), null, false);
            if (wrapper.titleResId != 0) {
                packBinding.tvHeader.setVisibility(View.VISIBLE);
                packBinding.tvHeader.setText(wrapper.titleResId);
            } else {
                packBinding.tvHeader.setVisibility(View.INVISIBLE);
            }
            // Visual theme by duration. A product that is none of 3, 6 or 12 months, or lifetime,
            // keeps the layout defaults for these views.
            if (wrapper.months == 3) {
                packBinding.tvHeader.setBackgroundResource(R.drawable.pa_package_header_3_months);
                packBinding.ivDuration.setImageResource(R.drawable.pa_package_time_3);
                packBinding.tvDurationUnit.setText(R.string.pa_months);
                packBinding.tvDurationUnit.setTextColor(Color.parseColor("#FF1900"));
            } else if (wrapper.months == 6) {
                packBinding.tvHeader.setBackgroundResource(R.drawable.pa_package_header_6_months);
                packBinding.ivDuration.setImageResource(R.drawable.pa_package_time_6);
                packBinding.tvDurationUnit.setText(R.string.pa_months);
                packBinding.tvDurationUnit.setTextColor(Color.parseColor("#34DFFF"));
            } else if (wrapper.months == 12) {
                packBinding.tvHeader.setBackgroundResource(R.drawable.pa_package_header_12_months);
                packBinding.ivDuration.setImageResource(R.drawable.pa_package_time_12);
                packBinding.tvDurationUnit.setText(R.string.pa_months);
                packBinding.tvDurationUnit.setTextColor(Color.parseColor("#EF1ACB"));
            } else if (wrapper.lifetime) {
                packBinding.tvHeader.setBackgroundResource(R.drawable.pa_package_header_lifetime);
                packBinding.ivDuration.setImageResource(R.drawable.pa_package_time_forever);
                packBinding.tvDurationUnit.setText(R.string.pa_lifetime);
                packBinding.tvDurationUnit.setTextColor(Color.parseColor("#00CFF1"));
            }

            // For a discounted product, the struck-through origin price is shown above and the
            // discounted price becomes the main price. Otherwise only the product's own price
            // shows.
            if (!TextUtils.isEmpty(wrapper.subPriceText)) {
                packBinding.tvOriginPrice.setVisibility(View.VISIBLE);
                packBinding.tvOriginPrice.setText(wrapper.priceText);
                packBinding.tvPrice.setText(wrapper.subPriceText);
            } else {
                packBinding.tvOriginPrice.setVisibility(View.INVISIBLE);
                packBinding.tvPrice.setText(wrapper.priceText);
            }
            // Lifetime cards replace the per-period price with a pay-once text.
            packBinding.tvPricePerPeriod.setText(!wrapper.lifetime ? wrapper.monthlyPriceText : this.getString(R.string.tw_plus_pay_once_use_forever));
            packBinding.tvRecurring.setText(wrapper.recurring ? getString(R.string.tw_power_recurring) : getString(R.string.tw_power_non_recurring));
            // Only fixed-term, non-recurring packages say after how many months they end.
            if (wrapper.recurring || wrapper.lifetime) {
                packBinding.tvEndAfter.setVisibility(View.INVISIBLE);
            } else {
                packBinding.tvEndAfter.setVisibility(View.VISIBLE);
                packBinding.tvEndAfter.setText(getString(R.string.tw_power_end_after, wrapper.months));
            }

            if (!TextUtils.isEmpty(wrapper.discountLabel)) {
                packBinding.tvDiscountLabel.setVisibility(View.VISIBLE);
                packBinding.tvDiscountLabel.setText(wrapper.discountLabel);
            } else {
                packBinding.tvDiscountLabel.setVisibility(View.INVISIBLE);
            }

            // The tag carries the product id that purchaseSelectedPackage uses to find the Play
            // details.
            packBinding.layoutPackage.setTag(wrapper.product.productId);
            packBinding.layoutPackage.setOnClickListener(onPackageClickListener);
            // Clicked after the listener is attached, so the reference package becomes
            // selectedPackageView just as if the user had tapped it.
            if (wrapper.selected) {
                packBinding.layoutPackage.performClick();
            }
            // Each card gets flex grow 1, so the cards share the available row space.
            final FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setFlexGrow(1);
            binding.layoutPackages.addView(packBinding.getRoot(), layoutParams);
        }
    }

    /**
     * Maps a Play currency code to a country and stores the currency with that country. The
     * country is saved for later purchases only when the mapping succeeds. Otherwise the user's
     * country or "US" is returned without being saved, so the next load repeats the lookup.
     */
    private String resolveCountryCode(String currencyCode) {
        String countryCode = TwineUtils.getCountryCodeForCurrency(currencyCode);
        UserSharedPrefs.getInstance().setCurrency(TwineApplication.instance, currencyCode, countryCode);
        if (!TextUtils.isEmpty(countryCode)) {
            UserSharedPrefs.getInstance().setCountryCodeForPurchase(this, countryCode);
        } else {
            if (UserDataManager.INSTANCE.getCachedUser() != null && !TextUtils.isEmpty(UserDataManager.INSTANCE.getCachedUser().getCountryCode())) {
                countryCode = UserDataManager.INSTANCE.getCachedUser().getCountryCode();
            } else {
                countryCode = "US";
            }
        }
        return countryCode;
    }

    private void loadSaleBanner(SaleEventCampaign saleEventCampaign, RequestManager manager) {
        // The campaign color is used as both placeholder and error image, so a failed banner load
        // still matches the theme.
        manager.load(saleEventCampaign.getBannerUrl()).placeholder(new ColorDrawable(primaryColor)).error(new ColorDrawable(primaryColor)).dontAnimate().into(binding.ivSaleBanner);
    }

    /**
     * Shows the blocking progress when the product request is subscribed; the Disposable argument
     * is not used.
     */
    private void showLoadingIndicator(final Disposable disposable) {
        showBlockingProgress(false);
    }

    /**
     * Returns the ids to query on Play and fills creditProducts. Each visible product's id is
     * queried. Outside test mode, a product with an originProductId also queries that origin id,
     * so getPriceText can show the original price, and it takes the origin's key in the map.
     * Removing before putting moves that entry to the end of the LinkedHashMap. When both products
     * are visible, the order in the backend list decides which one holds the key. The returned
     * list can contain an id more than once.
     */
    private List < String > filterPurchasableProducts(User user, List < CreditProduct > products) {
        final List < String > skuList = new ArrayList < > ();
        final Map < String, CreditProduct > originProducts = new LinkedHashMap < > ();
        for (CreditProduct product: products) {
            if (product.isVisible()) {
                skuList.add(product.productId);

                if (user.isTestModeEnabled() || TextUtils.isEmpty(product.originProductId)) {
                    originProducts.put(product.productId, product);
                } else {
                    skuList.add(product.originProductId);

                    originProducts.remove(product.originProductId);

                    //replace the origin product
                    originProducts.put(product.originProductId, product);
                }
            }
        }

        // Only the map values, one per key, are kept as products.
        creditProducts.addAll(originProducts.values());
        return skuList;
    }

    private void handleLoadError(Throwable throwable) {
        // Closes the blocking progress before showing the network error.
        dismissProgress();

        TwineUtils.showHttpError(this, throwable);
    }

    private void onFallbackProductDetails(List < ProductDetails > details) {
        // Last step of the default-package lookup. The currency of the first in-app result decides
        // the country; with no result, loading falls back to the user's country or "US". Ignored
        // once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) return;
        if (!CollectionUtils.isEmpty(details) && details.get(0) != null) {
            String countryCode = PriceUtil.getPriceCurrencyCode(details.get(0));
            resolveAndLoadCountry(countryCode);
        } else {
            if (UserDataManager.INSTANCE.getCachedUser() != null && !TextUtils.isEmpty(UserDataManager.INSTANCE.getCachedUser().getCountryCode())) {
                loadProductsForCountry(UserDataManager.INSTANCE.getCachedUser().getCountryCode());
            } else {
                loadProductsForCountry("US");
            }
        }
    }

    private void onFallbackDetailsResult(BillingResult result, List < ProductDetails > details) {
        // Moves the in-app fallback result to the main thread. The BillingResult is not read; only
        // the returned details matter.
        runOnUiThread(() -> onFallbackProductDetails(details));
    }

    /**
     * Second step of the default-package lookup. If the subscription query found the product, its
     * currency decides the country. Otherwise the same ids are queried again as in-app products.
     */
    private void queryInAppFallback(List < String > skuList, List < ProductDetails > details) {
        if (isFinishing() || isDestroyed()) return;
        if (!CollectionUtils.isEmpty(details) && details.get(0) != null) {
            String countryCode = PriceUtil.getPriceCurrencyCode(details.get(0));
            resolveAndLoadCountry(countryCode);
        } else {
            billingManager.queryProductDetails("inapp", skuList, (result, productDetailsList) -> onFallbackDetailsResult(result, productDetailsList));
        }
    }

    private void onSubsQueryResult(List < String > skuList, BillingResult result, List < ProductDetails > details) {
        // Moves the subscription result for the default package to the main thread.
        runOnUiThread(() -> queryInAppFallback(skuList, details));
    }

    /**
     * An empty resolved country falls back to the user's country, then to "US".
     */
    private void onCountryResolved(String countryCode) {
        if (!TextUtils.isEmpty(countryCode)) {
            loadProductsForCountry(countryCode);
        } else {
            if (UserDataManager.INSTANCE.getCachedUser() != null && !TextUtils.isEmpty(UserDataManager.INSTANCE.getCachedUser().getCountryCode())) {
                loadProductsForCountry(UserDataManager.INSTANCE.getCachedUser().getCountryCode());
            } else {
                loadProductsForCountry("US");
            }
        }
    }

    private void onCountryResolveError(Throwable throwable) {
        // Any failure while resolving the country loads the "US" products.
        loadProductsForCountry("US");
    }

    /**
     * Wraps to the first page after the last one: with 4 pages, index 3 goes to (3 + 1) % 4 = 0.
     * It then re-arms the 3000 ms timer. Skipped when the binding or adapter is missing.
     */
    private void advancePage() {
        if ((binding != null) && (binding.viewPager.getAdapter() != null)) {
            binding.viewPager.setCurrentItem((binding.viewPager.getCurrentItem() + 1) % binding.viewPager.getAdapter().getCount());
            resetSlideTimer();
        }
    }

    private void onBillingConnected() {
        // When the manager is null, loading does not start and only the dialog is closed.
        // Otherwise billing is marked usable and the first package load begins.
        if (billingManager == null) {
            dismissProgressDialog();
            return;
        }

        billingReady = true;
        loadPackagesForCountry();
    }

    private void handlePurchaseUpdate(List < Purchase > purchases, int responseCode) {
        try {
            final User user = UserDataManager.INSTANCE.getCachedUser();
            if ((billingManager == null) || (user == null)) {
                return;
            }
            // The same hash that launchPurchaseFlow passes as the account id, so a match ties the
            // purchase to this user.
            final String userId = TwineUtils.md5(String.valueOf(user.id));
            for (Purchase purchase: purchases) {
                // 0 = OK, 1 = USER_CANCELED
                if (responseCode == 0) {
                    // Acknowledged purchases are skipped; only new ones are processed.
                    if (purchase != null && !purchase.isAcknowledged()) {
                        final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                        if (accountIdentifiers != null && !TextUtils.isEmpty(accountIdentifiers.getObfuscatedAccountId()) && userId.equals(accountIdentifiers.getObfuscatedAccountId())) {
                            saveProductPurchases(purchase);

                            trackPurchase(purchase);

                            // Each bought product found in productDetailsById is sent. "subs"
                            // products go as "recurring" and all others as "one_time". Purchases
                            // are refreshed after each send.
                            for (final String productId: purchase.getProducts()) {
                                final ProductDetails packageDetails = productDetailsById.get(productId);
                                if (packageDetails != null) {
                                    sendIapTransaction("subs".equalsIgnoreCase(packageDetails.getProductType()) ? "recurring" : "one_time", purchase.getPackageName(), productId, purchase.getPurchaseToken(), purchase.getOrderId());

                                    billingManager.refreshPurchases();
                                }
                            }
                        } else {
                            final String debugMessage = String.format(Locale.US, "onPurchasesUpdated invalid accountIdentifiers user_id: %s, Package: %s, Products: %s, Token: %s, Order ID: %s", user.id, purchase.getPackageName(), TextUtils.join(", ", purchase.getProducts()), purchase.getPurchaseToken(), purchase.getOrderId());
                            FirebaseCrashlytics.getInstance().recordException(new Exception(debugMessage));
                        }
                    }
                } else {
                    // Code 1 is a user cancel: no dialog is shown, but the failure is still
                    // reported. Because of the break, one update produces at most one dialog and
                    // one report.
                    String debugMessage = null;
                    if (responseCode != 1) {
                        showErrorDialog(getString(R.string.tw_plus_error_purchasing) + responseCode);
                    }

                    if (purchase != null) {
                        debugMessage = String.format(Locale.US, "onPurchasesUpdated failed user_id: %s, Package: %s, Products: %s, Token: %s, Order ID: %s, Error code: %d", user.id, purchase.getPackageName(), TextUtils.join(", ", purchase.getProducts()), purchase.getPurchaseToken(), purchase.getOrderId(), responseCode);
                    } else {
                        debugMessage = String.format(Locale.US, "onPurchasesUpdated failed user_id: %s, error code: %d", user.id, responseCode);
                    }
                    FirebaseCrashlytics.getInstance().recordException(new Exception(debugMessage));
                    break;
                }
            }
        } catch (Exception e) {
            Timber.d(e);
        } finally {
            dismissProgress();
        }
    }

    private void onInAppDetailsLoaded(List < ProductDetails > details) {
        // End of the load chain. It merges in the in-app details, builds the cards and closes the
        // initial progress dialog. Ignored once the activity is finishing.
        if (isFinishing()) return;
        if (!TwineUtils.isNullOrEmpty(details)) {
            for (ProductDetails productDetails: details) {
                productDetailsById.put(productDetails.getProductId(), productDetails);
            }
        }
        displayPackages();
        dismissProgressDialog();
    }

    private void onInAppDetailsResult(BillingResult result, List < ProductDetails > details) {
        // Moves the in-app details result to the main thread; the BillingResult is not read.
        runOnUiThread(() -> onInAppDetailsLoaded(details));
    }

    private void onSubscriptionDetailsLoaded(List < ProductDetails > details, List < String > skuList) {
        // Keeps the subscription details, then queries the same ids as in-app products, so ids
        // that are not subscriptions still get details.
        if (!TwineUtils.isNullOrEmpty(details)) {
            for (ProductDetails productDetails: details) {
                productDetailsById.put(productDetails.getProductId(), productDetails);
            }
        }
        if (billingManager != null) {
            billingManager.queryProductDetails("inapp", skuList, (result, productDetailsList) -> onInAppDetailsResult(result, productDetailsList));
        }
    }

    private void onSubscriptionDetailsResult(List < String > skuList, BillingResult result, List < ProductDetails > details) {
        // Moves the subscription details result to the main thread, keeping the id list for the
        // in-app query that follows.
        runOnUiThread(() -> onSubscriptionDetailsLoaded(details, skuList));
    }

    @Override
    public void onReady() {
        // Billing connected; the package load starts on the main thread.
        runOnUiThread(() -> {
            onBillingConnected();
        });
    }

    @Override
    public void onConsumed(String token, BillingResult result) {
        // Any consume result only closes the progress; the token and result are not read.
        runOnUiThread(() -> {
            dismissProgress();
        });
    }

    @Override
    public void onPurchasesReady(final int responseCode, List purchases) {
        // The raw List from the listener is handed on as the purchase list.
        runOnUiThread(() -> {
            handlePurchaseUpdate(purchases, responseCode);
        });
    }

    @SuppressWarnings("unused")
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(final UserReloadedEvent event) {
        // A reloaded user can change expiry or lifetime status, so the panels are refreshed.
        refreshMembershipState();
    }

    @Override
    protected void onStart() {
        // The carousel runs only while the screen is visible: it starts here and stops in onStop.
        super.onStart();

        resetSlideTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();

        handler.removeCallbacks(slideRunnable);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after initViews has bound the views. It reports a screen view when the user's
        // tracking setting allows, then sets the initial purchase or bought state.
        super.onPostCreate(savedInstanceState);

        final User user = UserDataManager.INSTANCE.getCachedUser();
        if ((user != null) && (user.screenViewTracking != null) && user.screenViewTracking.isEnabled()) {
            AppRepository.getInstance().sendPowerAccountScreenView(user.id);
        }

        refreshMembershipState();
    }

    @Override
    public void onDestroy() {
        // Releases billing and stops the countdown before the base teardown. Setting the manager
        // to null makes later callbacks stop at their null checks.
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }

        if (countDownHelper != null) {
            countDownHelper.cancelTimer();
        }
        super.onDestroy();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // trackingScreenName must be read before setupPager uses it to pick the first page.
        // setupTheme must run before setupPolicyText so the links get the campaign color.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_power_account);
        if ((getIntent().getExtras() != null)) {
            trackingScreenName = getIntent().getExtras().getString("TRACKING_SCREEN_NAME");
        }
        TrackingUtil.trackCheckPaList(trackingScreenName);
        initBilling();
        setupPager();
        setupTheme();
        setupPolicyText();
        binding.layoutBought.tvBoughtThanks.setText(getString(R.string.pa_bought_thank, getString(R.string.tw_app_name)));
        bindClickListeners();
    }

    @Override
    protected boolean shouldUseAds() {
        return false;
    }

    /**
     * Turns the last two placeholders in the policy text, each two characters long, into links.
     * The earlier one opens the terms screen and the later one opens the policy screen; both are
     * underlined and colored. The string resource must contain at least two '%' characters; with
     * fewer, an index stays -1 and setSpan fails.
     */
    private void setupPolicyText() {
        final SpannableStringBuilder policySpannableString = new SpannableStringBuilder(getString(R.string.tw_policy_content));
        int policyStartIndex1 = -1;
        int policyStartIndex2 = -1;

        // find the last two '%' markers, scanning from the end
        for (int i = policySpannableString.length() - 1; i >= 0; i--) {
            // Scanning backwards, the first '%' found is the later placeholder and the next '%' is
            // the earlier one.
            if ((policyStartIndex2 == -1) && (policySpannableString.charAt(i) == '%')) {
                policyStartIndex2 = i;
                continue;
            }
            if (policySpannableString.charAt(i) == '%') {
                policyStartIndex1 = i;
                break;
            }
        }

        // Spans are attached at each '%' before the replace calls put the titles into the
        // placeholder ranges.
        policySpannableString.setSpan(new UnderlineSpan(), policyStartIndex1, policyStartIndex1 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        policySpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(PowerAccountActivity.this, TermConditionsActivity.class));
            }
        }, policyStartIndex1, policyStartIndex1 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        policySpannableString.setSpan(new ForegroundColorSpan(primaryColor), policyStartIndex1, policyStartIndex1 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        policySpannableString.setSpan(new UnderlineSpan(), policyStartIndex2, policyStartIndex2 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        policySpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(PowerAccountActivity.this, PowerAccountPolicyActivity.class));
            }
        }, policyStartIndex2, policyStartIndex2 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        policySpannableString.setSpan(new ForegroundColorSpan(primaryColor), policyStartIndex2, policyStartIndex2 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        final String termStr = getString(R.string.tw_policy_term);
        // Replacing the first placeholder shifts the second one by termStr.length() - 2. With
        // "Read %s and %s", the indexes are 5 and 12; a 5-letter term gives "Read Terms and %s",
        // and the second placeholder now starts at 12 + 5 - 2 = 15.
        policySpannableString.replace(policyStartIndex1, policyStartIndex1 + 2, termStr);

        final String policyStr = getString(R.string.tw_policy_privacy_title);
        policySpannableString.replace(policyStartIndex2 + termStr.length() - 2, policyStartIndex2 + termStr.length(), policyStr);

        // LinkMovementMethod is what lets the ClickableSpans respond to taps.
        binding.tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        binding.tvPolicy.setText(policySpannableString);
    }

    private void purchaseSelectedPackage() {
        // Looks up the details for the selected card's product id. A missing entry gives null,
        // which launchPurchaseFlow ignores.
        if ((selectedPackageView != null) && (selectedPackageView.getTag() != null)) {
            final ProductDetails productDetails = productDetailsById.get(selectedPackageView.getTag().toString());
            launchPurchaseFlow(productDetails);
        }
    }

    private CreditProduct findCreditProductById(String productId) {
        // Matches the product id without regard to case. Returns null when the list is empty or
        // nothing matches.
        if (!CollectionUtils.isEmpty(creditProducts)) {
            for (CreditProduct product: creditProducts) {
                if ((product != null) && (product.productId != null) && product.productId.equalsIgnoreCase(productId)) {
                    return product;
                }
            }
        }
        return null;
    }

    private Single < String > createCountryResolveSingle(final String currencyCode) {
        // Defers resolveCountryCode, and its preference writes, until subscription on the
        // scheduler chosen by applySchedulers.
        return Single.fromCallable(() -> resolveCountryCode(currencyCode));
    }

    private CharSequence getDiscountPriceText(final CreditProduct product, final ProductDetails productDetails) {
        CharSequence discountPriceText = null;

        // Returns the product's own Play price only when the product replaces a different origin
        // product. Otherwise it returns null, and showPackages then shows a single price.
        if (!(TextUtils.isEmpty(product.originProductId) || product.originProductId.equalsIgnoreCase(product.productId))) {
            discountPriceText = PriceUtil.getFormattedPrice(productDetails);
        }
        return discountPriceText;
    }

    private CharSequence getPriceText(final CreditProduct product, final ProductDetails productDetails) {
        CharSequence priceText = null;

        // For a replacement product, shows the origin product's price, smaller and struck through;
        // its details come from the origin id that filterPurchasableProducts added to the query.
        // Otherwise shows the product's own price.
        if (!(TextUtils.isEmpty(product.originProductId) || product.originProductId.equalsIgnoreCase(product.productId))) {
            final ProductDetails originPackageDetail = productDetailsById.get(product.originProductId);

            final SpannableStringBuilder builder = new SpannableStringBuilder(PriceUtil.getFormattedPrice(originPackageDetail));
            builder.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.package_price_per_duration_text_size)), 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new StrikethroughSpan(), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceText = builder;
        } else {
            priceText = PriceUtil.getFormattedPrice(productDetails);
        }

        return priceText;
    }

    private CharSequence formatPricePerMonth(final CreditProduct product, final ProductDetails productDetails) {
        // Builds "price/unit" from the template "%s/%s". Packages of one month or less are shown
        // per week, with 4 passed to formatPrice; others are shown per month with their month
        // count. The second placeholder (indexes 3 to 5) is replaced first so the first
        // placeholder's indexes 0 to 2 stay valid. The sizing spans are set on the template before
        // either replacement.
        final int months = product.duration / 30;
        final SpannableStringBuilder priceBuilder = new SpannableStringBuilder("%s/%s");
        final AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.package_price_per_duration_text_size));
        priceBuilder.setSpan(sizeSpan1, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        final AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.package_price_per_duration_text_size) - getResources().getDimensionPixelSize(R.dimen.tw_text_size_2));
        priceBuilder.setSpan(sizeSpan2, 2, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (months <= 1) {
            priceBuilder.replace(3, 5, getString(R.string.tw_week));
            priceBuilder.replace(0, 2, PowerAccountUtil.formatPrice(productDetails, 4));
        } else {
            priceBuilder.replace(3, 5, getString(R.string.tw_month));
            priceBuilder.replace(0, 2, PowerAccountUtil.formatPrice(productDetails, months));
        } return priceBuilder;
    }

    private void querySubscriptions(final List < String > skuList) {
        // First of the two detail queries for the loaded ids; skipped once the manager is gone.
        if (billingManager != null) {
            billingManager.queryProductDetails("subs", skuList, (billingResult, productDetailsList) -> onSubscriptionDetailsResult(skuList, billingResult, productDetailsList));
        }
    }

    private void resolveAndLoadCountry(final String currencyCode) {
        // Resolves the country for a currency and then loads that country's products, falling back
        // to "US" on error. Disposed at ON_DESTROY.
        createCountryResolveSingle(currencyCode).compose(SchedulerUtils.applySchedulers())
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(this::onCountryResolved, this::onCountryResolveError);
    }

    private void loadProductsForCountry(final String countryCode) {
        // Fetches the "pa" products for the country, filters them into creditProducts and a list
        // of ids, then queries Play details for those ids. A missing cached user stops the load.
        // Errors close the progress and show the HTTP error.
        final User user = UserDataManager.INSTANCE.getCachedUser();
        if (user == null) {
            return;
        }

        AppRepository.getInstance().getCreditProducts(countryCode, "pa").doOnSubscribe(disposable -> showLoadingIndicator(disposable)).map(productList -> filterPurchasableProducts(user, productList))


            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(PowerAccountActivity.this, Lifecycle.Event.ON_DESTROY))).subscribe(this::querySubscriptions, error -> handleLoadError(error));
    }

    private void querySubscriptionForProduct(String productId) {
        // Queries a single product as a subscription only to learn its currency, which then
        // decides the country.
        if (billingManager != null) {
            final List < String > productIds = new ArrayList < > ();
            productIds.add(productId);
            billingManager.queryProductDetails("subs", productIds, (billingResult, productDetailsList) -> onSubsQueryResult(productIds, billingResult, productDetailsList));
        }
    }

    public void launchPurchaseFlow(ProductDetails productDetails) {
        if (billingReady && (productDetails != null)) {
            TrackingUtil.trackCheckPaPackage(productDetails.getProductId(), trackingScreenName);
            final User user = UserDataManager.INSTANCE.getCachedUser();
            if ((billingManager != null) && (user != null)) {
                billingManager.launchBillingFlow(this, productDetails, TwineUtils.md5(String.valueOf(user.id)));
            }
        }
    }

    private void trackPurchase(Purchase purchase) {
        // Tracks each bought product that has loaded details.
        if (purchase != null) {
            for (String productId: purchase.getProducts()) {
                ProductDetails details = productDetailsById.get(productId);
                if (details != null) {
                    TrackingUtil.trackBuyPaPackage(details.getProductId(), trackingScreenName);
                }
            }
        }
    }

    private void saveProductPurchases(final Purchase purchase) {
        try {
            // Sets the tier flag from each bought product found in creditProducts; with several
            // products, the last one found decides. Failures are only logged.
            for (final String productId: purchase.getProducts()) {
                final CreditProduct creditProduct = findCreditProductById(productId);
                if (creditProduct != null) {
                    UserSharedPrefs.getInstance().setTier2(TwineApplication.instance, creditProduct.hasTierPricingId());
                }
            }
        } catch (Throwable ex) {
            Timber.d(ex);
        }
    }

    @Override
    @SuppressWarnings("unused")
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(final PowerAccountUpdatedEvent event) {
        // An updated membership changes which panels apply, so the state is refreshed.
        refreshMembershipState();
    }

    @SuppressWarnings("unused")
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEvent(final DiscountRewardEvent event) {
        // A discount reward also triggers a refresh of the membership panels.
        refreshMembershipState();
    }

    /**
     * Views are matched by identity against the binding. Retry hides the error panel before
     * reloading.
     */
    private final DebouncedOnClickListener clickListener = new DebouncedOnClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            if (v == binding.btnClose) {
                finish();
            } else if (v == binding.btnPurchase) {
                purchaseSelectedPackage();
            } else if (v == binding.layoutBought.btnContactUs) {
                TwineDialogHelper.showContactUsDialog(getCurrentActivity());
            } else if (v == binding.layoutLoadError.btnRetry) {
                binding.layoutLoadError.layoutErrorContent.setVisibility(View.GONE);
                loadPackagesForCountry();
            }
        }
    };

    /**
     * Per-card display data built by buildPackageWrappers. A non-empty subPriceText marks a
     * discounted product that shows two prices.
     */
    private static class PackageWrapper {
        final CreditProduct product;
        final int titleResId;
        final int months;
        final boolean lifetime;
        final CharSequence priceText;
        final CharSequence subPriceText;
        final CharSequence monthlyPriceText;
        final String discountLabel;
        final boolean recurring;
        final boolean selected;

        PackageWrapper(CreditProduct product, int titleResId, CharSequence priceText, CharSequence subPriceText, CharSequence monthlyPriceText, String label, int months, boolean lifetime, boolean recurring, boolean selected) {
            this.product = product;
            this.titleResId = titleResId;
            this.priceText = priceText;
            this.subPriceText = subPriceText;
            this.monthlyPriceText = monthlyPriceText;
            this.discountLabel = label;
            this.months = months;
            this.lifetime = lifetime;
            this.recurring = recurring;
            this.selected = selected;
        }
    }

    /**
     * Builds the launch intent; the extra key matches the one read in initViews.
     */
    public static Intent createIntent(Context context, String trackingScreenName) {
        Intent intent = new Intent(context, PowerAccountActivity.class);
        intent.putExtra("TRACKING_SCREEN_NAME", trackingScreenName);
        return intent;
    }
}
