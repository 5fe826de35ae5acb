/*
 * Shows an out-of-coins dialog that lists coin packs priced through Play Billing and, depending on
 * the cached user and the "cause" argument, free options: a rewarded ad, a survey and a free
 * say-hi ad. onCreateContentView builds a BillingManager whose onReady starts
 * loadProductsIfNeeded, which resolves a purchase country code, then loadCreditProducts fetches
 * the server's coin products, queries their Play details and renders one row per visible product.
 * Tapping a row launches the billing flow tagged with an md5 of the user id, and onPurchasesReady
 * checks that tag before queuing each product as an IapTransaction and dismissing. onViewCreated
 * and the EventBus reward events both call refreshOptions to show or hide the reward buttons.
 * Dismissal destroys and nulls the billing manager, which stops later loads and purchases.
 */
package com.mingle.twine.fragments.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.appodeal.ads.Appodeal
import com.google.android.gms.common.util.CollectionUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mingle.DutchCupid.R
import com.mingle.global.extensions.runIfAdded
import com.mingle.global.utils.ToastUtil
import com.mingle.twine.TwineApplication
import com.mingle.twine.billing.BillingManager
import com.mingle.twine.billing.PriceUtil
import com.mingle.twine.data.UserDataManager
import com.mingle.twine.data.UserSharedPrefs
import com.mingle.twine.databinding.DialogOutOfCoinBinding
import com.mingle.twine.databinding.ViewCoinItemDialogBinding
import com.mingle.twine.models.CreditProduct
import com.mingle.twine.models.CreditRule
import com.mingle.twine.models.IapTransaction
import com.mingle.twine.models.eventbus.ReloadRewardSurveyEvent
import com.mingle.twine.models.eventbus.ReloadRewardVideoEvent
import com.mingle.twine.net.jobs.IapProcessJob
import com.mingle.twine.repository.AppRepository
import com.mingle.twine.utils.DialogQueueManager
import com.mingle.twine.utils.DebouncedOnClickListener
import com.mingle.twine.utils.TwineDateTimeUtil
import com.mingle.twine.utils.TwineUtils
import com.mingle.twine.utils.ads.AppodealHelper
import com.mingle.twine.utils.ads.PollfishHelper
import com.mingle.twine.utils.ads.callbacks.AppodealInterstitialCallbacks
import com.mingle.twine.utils.ads.callbacks.AppodealRewardedVideoCallbacks
import com.mingle.twine.utils.scheduler.SchedulerUtils
import com.mingle.twine.utils.tracking.TrackingUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Dialog shown when the user runs out of coins: offers coin packs and free reward options.
 */
class OutOfCoinDialog : BaseDialogFragment() {
    /**
     * Inflated in onCreateContentView; every method that touches views assumes that has already
     * run.
     */
    private lateinit var binding: DialogOutOfCoinBinding
    /**
     * Created in onCreateContentView, destroyed and set to null in onDismiss; while null,
     * loadProductsIfNeeded and purchaseProduct return at once and onPurchasesReady ignores
     * results.
     */
    private var billingManager: BillingManager? = null
    /**
     * Play details from the last non-empty in-app query; renderCoinItems takes prices from it and
     * trackPurchasedProducts matches purchased ids against it.
     */
    private var productDetails: List<ProductDetails>? = null
    /**
     * Set only after the billing client reports ready; purchaseProduct tracks a tap before this
     * check but starts no flow while it is false.
     */
    private var billingReady = false
    /**
     * Read from the "cause" argument in onCreate and attached to each out-of-coins tracking event;
     * the value "say_hi" shows the say-hi button and, for users with a say-hi limit, hides the
     * watch-ad button.
     */
    private var cause: String? = null
    /**
     * Server coin products for the resolved country, kept in server order, so row order and icon
     * choice follow that list.
     */
    private var creditProducts: List<CreditProduct>? = null
    /**
     * Told when the say-hi ad flow ends with a reward; the dialog dismisses right after.
     */
    var callback: Callback? = null

    // Coin pack icons (drawable resource ids), one per position
    private val coinIcons = intArrayOf(
        R.drawable.tw_coin_pack_1,
        R.drawable.tw_coin_pack_2,
        R.drawable.tw_coin_pack_3
    )
    private val disposables = CompositeDisposable()
    /**
     * Initialized with pollfishCallback in each onResume and released in onDestroyView.
     */
    private val pollfishHelper = PollfishHelper()
    /**
     * Each survey outcome maps to one toast; runIfAdded skips it when the fragment is no longer
     * attached to an activity.
     */
    private val pollfishCallback: PollfishHelper.Callback =
        object : PollfishHelper.Callback {
            override fun onRewardGranted() {
                runIfAdded { it.toastSurveyCompleted() }
            }

            override fun onSurveyNotAvailable() {
                runIfAdded { it.toastSurveyNotAvailable() }
            }

            override fun onSurveyInitializing() {
                runIfAdded { it.toastSurveyInitializing() }
            }

            override fun onSurveyCompletedWithoutReward() {
                runIfAdded { it.toastSurveyNotEligible() }
            }

            override fun onUserNotEligible() {
                runIfAdded { it.toastUserNotEligible() }
            }
        }

    /**
     * Receives billing client events; onReady posts to the UI thread because loading ends in view
     * changes.
     */
    private val billingUpdatesListener = object : BillingManager.BillingUpdatesListener {
        override fun onReady() {
            requireActivity().runOnUiThread {
                loadProductsIfNeeded()
            }
        }

        // Handles the result of a purchase flow for every Purchase in the list, using the same
        // result code for all of them.
        override fun onPurchasesReady(resultCode: Int, purchaseList: List<*>) {
            // Returns early once dismissal has cleared the manager, so late results after close
            // are dropped.
            val billingMng = billingManager ?: return
            val cachedUser = UserDataManager.getCachedUser()
            if (cachedUser == null) return
            // purchaseProduct passes this same hash to launchBillingFlow; a purchase whose account
            // identifier is missing, empty or different is logged to Crashlytics and skipped,
            // never credited.
            val userIdForProductPackage = TwineUtils.md5(cachedUser.id.toString())
            for (purchase in purchaseList) {
                // Entries that are not Purchase objects are skipped.
                if (purchase !is Purchase) continue
                when (resultCode) {
                    BillingClient.BillingResponseCode.OK -> {
                        // Acknowledged purchases are left alone, so only unacknowledged ones are
                        // submitted.
                        if (!purchase.isAcknowledged) {
                            //consume the purchase
                            val accountIdentifiers = purchase.accountIdentifiers
                            if (accountIdentifiers == null || TextUtils.isEmpty(accountIdentifiers.obfuscatedAccountId) || userIdForProductPackage != accountIdentifiers.obfuscatedAccountId) {
                                val debugMessage = String.format(
                                    Locale.US,
                                    "onPurchasesUpdated invalid accountIdentifiers user_id: %s, Package: %s, Products: %s, Token: %s, Order ID: %s",
                                    cachedUser.id,
                                    purchase.packageName,
                                    TextUtils.join(", ", purchase.products),
                                    purchase.purchaseToken,
                                    purchase.orderId
                                )
                                val firebaseException = Exception(debugMessage)
                                FirebaseCrashlytics.getInstance().recordException(firebaseException)
                                continue
                            }
                            trackPurchasedProducts(purchase)
                            // One transaction per product id in the purchase, each of type
                            // "consumable", queued through submitIapTransaction.
                            for (productId in purchase.products) {
                                submitIapTransaction(
                                    "consumable",
                                    purchase.packageName,
                                    productId,
                                    purchase.purchaseToken,
                                    purchase.orderId
                                )
                            }
                            // The dialog dismisses after the first valid purchase; the loop still
                            // goes on over the remaining entries with the manager captured at the
                            // top.
                            billingMng.refreshPurchases()
                            dismissAllowingStateLoss()
                        }
                    }
                    else -> {
                        // A user cancel shows no alert but, like every other non-OK code, is still
                        // logged; the alert appends the numeric code to the message.
                        if (resultCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                            AlertDialog.Builder(activity)
                                .setMessage(getString(R.string.tw_plus_error_purchasing) + resultCode)
                                .setNeutralButton(getString(R.string.tw_ok), null)
                                .create()
                                .show()
                        }
                        val debugMessage = String.format(
                            Locale.US,
                            "onPurchasesUpdated failed for user_id: %s, Package: %s, Products: %s, Token: %s, Order ID: %s, Error code: %d",
                            cachedUser.id,
                            purchase.packageName,
                            TextUtils.join(", ", purchase.products),
                            purchase.purchaseToken,
                            purchase.orderId,
                            resultCode
                        )
                        val firebaseException = Exception(debugMessage)
                        FirebaseCrashlytics.getInstance().recordException(firebaseException)
                        // Returns after the first Purchase, so a failure is alerted and logged
                        // once rather than per entry.
                        return
                    }
                }
            }
        }

        override fun onConsumed(purchaseToken: String?, billingResult: BillingResult?) {
        }
    }

    /**
     * Lets the host react when the say-hi ad flow ends with a reward.
     */
    interface Callback {
        fun onRewardEarned()
    }

    /**
     * Handles clicks on the dialog's buttons.
     */
    private val onClickListener: DebouncedOnClickListener =
        object : DebouncedOnClickListener(300L) {
            // Compares the clicked view with each button in turn: close tracks a cancel and
            // dismisses, say-hi goes to offerRewardVideo, watch-ad shows a rewarded video and
            // survey opens a Pollfish survey.
            override fun onDebouncedClick(v: View?) {
                if (v == binding.closeButton) {
                    TrackingUtil.trackOutOfCoins("cancel", cause)
                    dismissAllowingStateLoss()
                } else if (v === binding.sayHiButton) {
                    offerRewardVideo()
                } else if (v === binding.watchAdButton) {
                    // When the fragment is detached no video is shown and the tap does nothing.
                    val activity = activity
                    if (activity != null) {
                        AppodealHelper.showRewardedVideo(
                            activity,
                            object : AppodealRewardedVideoCallbacks() {
                                override fun onRewardedVideoNotReady() {
                                    runIfAdded { it.toastVideoInitializingReward() }
                                }

                                // Once the video is shown, the action is tracked and the dialog
                                // closes, whether or not the video finishes.
                                override fun notifyShown() {
                                    TrackingUtil.trackOutOfCoins("watch_ad", cause)
                                    dismissAllowingStateLoss()
                                }

                                // Pushes the next rewardable time forward by the reward ad period
                                // and stores it as a UTC string, e.g. a period of 3,600,000 ms
                                // makes the next allowed time one hour after now; the event then
                                // lets subscribers re-check their reward buttons.
                                override fun onRewardedVideoFinished(amount: Double, currencyName: String) {
                                    val nextUtcTime =
                                        System.currentTimeMillis() + UserDataManager.getRewardAdPeriodMillis()
                                    val cachedUser = UserDataManager.getCachedUser()
                                    cachedUser?.nextVideoRewardableTimeUtc =
                                        TwineDateTimeUtil.formatUtc(Date(nextUtcTime))
                                    EventBus.getDefault().post(ReloadRewardVideoEvent())
                                    runIfAdded { it.toastVideoComplete() }
                                }

                                // A newly loaded video also posts the reload event so any open
                                // reward buttons are re-evaluated.
                                override fun onRewardedVideoLoaded(isPrecache: Boolean) {
                                    EventBus.getDefault().post(ReloadRewardVideoEvent())
                                }
                            }
                        )
                    }
                } else if (v === binding.surveyButton) {
                    // The outcome comes back later through pollfishCallback's toasts.
                    pollfishHelper.showSurvey()
                    TrackingUtil.trackOutOfCoins("do_a_survey", cause)
                }
            }

            // Declared inside the listener object, so only its handlers can call these.
            fun FragmentActivity.toastVideoComplete() {
                ToastUtil.showToast(this, getString(R.string.tw_reward_video_complete))
            }

            fun FragmentActivity.toastVideoInitializingReward() {
                ToastUtil.showToast(
                    this,
                    getString(R.string.tw_reward_video_is_initializing)
                )
            }
        }

    /**
     * Only users with a say-hi limit go on; with no say-hi left they get a toast, otherwise a
     * loaded rewarded video at placement "send_hi" is tried first, then a loaded interstitial, and
     * with neither an initializing toast.
     */
    private fun offerRewardVideo() {
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser == null || !cachedUser.hasSayHiLimit) return
        if (!cachedUser.hasSayHiRemaining()) runIfAdded { it.toastFreeSayHiOut() } else if (AppodealHelper.isRewardedVideoLoaded()) {
            val fragmentActivity = requireActivity()
            AppodealHelper.showRewardedVideoAtPlacement(fragmentActivity,
                object : AppodealRewardedVideoCallbacks() {
                    override fun onRewardedVideoNotReady() {
                        runIfAdded { it.toastVideoInitializing() }
                    }

                    override fun notifyShown() {
                    }

                    // Only a video closed after finishing grants the reward and dismisses; an
                    // early close leaves the dialog open.
                    override fun onRewardedVideoClosed(finished: Boolean) {
                        if (finished) {
                            callback?.onRewardEarned()
                            dismissAllowingStateLoss()
                        }
                    }
                },
                "send_hi"
            )
        } else if (AppodealHelper.isInterstitialLoaded()) {
            val fragmentActivity = requireActivity()
            AppodealHelper.showInterstitial(
                fragmentActivity,
                object : AppodealInterstitialCallbacks() {
                    override fun notifyClicked() {
                        runIfAdded { it.toastVideoInitializing() }
                    }

                    override fun onInterstitialShown() {
                    }

                    // Any close of the interstitial grants the reward; the global interstitial
                    // callbacks are first replaced with an empty instance so this handler is not
                    // kept for later interstitials.
                    override fun onInterstitialClosed() {
                        Appodeal.setInterstitialCallbacks(AppodealInterstitialCallbacks())
                        callback?.onRewardEarned()
                        dismissAllowingStateLoss()
                    }
                }
            )
        } else {
            runIfAdded { it.toastVideoInitializing() }
        }
    }

    /**
     * Toast helpers, each showing one string resource in the host activity; they are always called
     * through runIfAdded.
     */
    private fun FragmentActivity.toastVideoInitializing() {
        ToastUtil.showToast(this, getString(R.string.tw_reward_video_is_initializing))
    }

    private fun FragmentActivity.toastSurveyCompleted() {
        ToastUtil.showToast(this, getString(R.string.tw_reward_survey_completed))
    }

    private fun FragmentActivity.toastSurveyNotAvailable() {
        ToastUtil.showToast(this, getString(R.string.tw_reward_survey_not_available))
    }

    private fun FragmentActivity.toastSurveyInitializing() {
        ToastUtil.showToast(this, getString(R.string.tw_reward_survey_is_initializing))
    }

    private fun FragmentActivity.toastSurveyNotEligible() {
        ToastUtil.showToast(this, getString(R.string.tw_reward_survey_not_eligible))
    }

    private fun FragmentActivity.toastUserNotEligible() {
        ToastUtil.showToast(this, getString(R.string.tw_reward_survey_user_not_eligible))
    }

    private fun FragmentActivity.toastFreeSayHiOut() {
        ToastUtil.showToast(this, getString(R.string.tw_say_hi_free_out_of))
    }

    /**
     * A null product does nothing; otherwise the tap is tracked before the readiness checks, so it
     * counts even when no flow starts.
     */
    private fun purchaseProduct(productDetails: ProductDetails?) {
        if (productDetails == null) return
        TrackingUtil.trackCheckCoinPackage(productDetails.productId, "ooc_popup")
        if (!billingReady) return
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser == null || billingManager == null) return
        // The hash is the account tag that onPurchasesReady later compares against the purchase.
        val userIdForProductPackage = TwineUtils.md5(cachedUser.id.toString())
        billingManager?.launchBillingFlow(activity, productDetails, userIdForProductPackage)
    }

    /**
     * Wraps the callback-based product query in a Single; Single.fromObservable takes the single
     * emitted list as its success value.
     */
    private fun queryProductDetails(
        productType: String,
        productIds: List<String>
    ): Single<List<ProductDetails>> {
        return Single.fromObservable(ObservableSource { observer: Observer<in List<ProductDetails>> ->
            subscribeProductQuery(
                productType,
                productIds,
                observer
            )
        })
    }

    private fun subscribeProductQuery(
        productType: String,
        productIds: List<String>,
        observer: Observer<in List<ProductDetails>>
    ) {
        // Exceptions thrown while starting the query go to the observer as errors instead of
        // escaping.
        try {
            billingManager
                ?.queryProductDetails(productType, productIds) { billingResult, productDetails ->
                    emitProductResult(
                        observer,
                        billingResult,
                        productDetails
                    )
                }
                ?: return
        } catch (e: Throwable) {
            observer.onError(e)
        }
    }

    /**
     * Gives the observer exactly one list and then completion whatever the billing result; a null
     * list becomes empty, which loadCreditProducts treats as nothing to render.
     */
    private fun emitProductResult(
        observer: Observer<in List<ProductDetails>>,
        billingResult: BillingResult?,
        productDetailsList: List<ProductDetails>?
    ) {
        observer.onNext(productDetailsList ?: emptyList())
        observer.onComplete()
    }

    /**
     * Render coin items from credit products.
     */
    private fun renderCoinItems() {
        // Returns quietly if the fragment is detached or the server products are not loaded yet.
        val context = context ?: return
        val creditProducts = creditProducts ?: return
        for (i in creditProducts.indices) {
            val creditProduct = creditProducts[i]
            // Hidden products are skipped, yet the index i still counts them, so icons follow
            // position in the full server list.
            if (!creditProduct.isVisible) continue
            val itemBinding = ViewCoinItemDialogBinding.inflate(
                LayoutInflater.from(context),
                binding.coinItemsLayout,
                false
            )
            // Icon by position, clamped to the last one: index 0 gets pack 1, index 5 gets pack 3.
            itemBinding.coinImage.setImageResource(
                if (i < coinIcons.size) coinIcons[i] else coinIcons[coinIcons.size - 1]
            )

            // Play's formatted price is preferred; with no details for the productId the server's
            // price string is shown.
            val details = findProductDetails(creditProduct.productId, productDetails)
            if (details != null) {
                itemBinding.priceText.text = PriceUtil.getFormattedPrice(details)
            } else {
                itemBinding.priceText.text = creditProduct.price
            }
            itemBinding.coinAmountText.text = creditProduct.coin.toString()

            // Extra coins are shown only while the power account has not expired
            val cachedUser = UserDataManager.getCachedUser()
            if (cachedUser == null || cachedUser.isPowerAccountExpired) {
                itemBinding.extraCoinLayout.visibility = View.GONE
            } else {
                itemBinding.extraCoinLayout.visibility = View.VISIBLE
                // With extraCoin 50 the text reads "+50"; Locale.ROOT keeps the format free of
                // locale rules.
                itemBinding.extraCoinText.text = String.format(
                    Locale.ROOT,
                    "+%s",
                    creditProduct.extraCoin.toString()
                )
            }
            if (creditProduct.label.isNullOrEmpty()) {
                itemBinding.labelText.visibility = View.GONE
            } else {
                itemBinding.labelText.visibility = View.VISIBLE
                itemBinding.labelText.text = creditProduct.label
            }
            // The price view carries its CreditProduct as its tag.
            itemBinding.priceText.tag = creditProduct
            // Only rows with matching Play details get a click listener; other rows render but
            // start no purchase.
            details?.also { productDetails ->
                itemBinding.root.setOnClickListener {
                    purchaseProduct(productDetails)
                }
            }
            binding.coinItemsLayout.addView(itemBinding.root)
        }
        // The loading indicator hides only once rows are built, so it stays while products or
        // details are missing.
        binding.loadingView.visibility = View.GONE
    }

    /**
     * Hides the reward section first, then each update method shows it again if its button
     * qualifies, so each call reflects the current cached user.
     */
    private fun refreshOptions() {
        binding.rewardOptionsLayout.visibility = View.GONE
        binding.rewardOptionsTitle.visibility = View.GONE
        val cachedUser = UserDataManager.getCachedUser()
        // Without channel settings or credit rules no reward option is shown at all, including
        // say-hi.
        if (cachedUser == null || cachedUser.channelSetting == null || cachedUser.channelSetting?.getCreditRules == null) return
        // If user has not earn enough limit coin-amount, render ad/survey button
        var limitCreditRule: CreditRule? = null
        val creditRules = cachedUser.channelSetting?.getCreditRules
        // Users seeking men as women use the female rule; everyone else uses the others rule.
        if (cachedUser.isFemaleSeekingMen()) {
            limitCreditRule = creditRules?.female
        } else {
            limitCreditRule = creditRules?.others
        }
        // Ad and survey appear only while credits are below the limit, e.g. limit 10 with 4
        // credits shows them and 10 credits does not; say-hi is checked in either case.
        if (limitCreditRule != null && cachedUser.credits < limitCreditRule.limit) {
            // 1. Reward ad check
            updateAdButton()
            // 2. Reward survey check
            updateSurveyButton()
        }
        // 3. Reward say-hi-free
        updateSayHiButton()
    }

    private fun updateAdButton() { // hide/show claim button
        val userDataManager = UserDataManager
        val cachedUser = userDataManager.getCachedUser()
        // Kotlin's && binds before ||, so the button hides when there is no user, when no video
        // reward can be claimed, or when the user has a say-hi limit and cause is "say_hi".
        if (cachedUser == null || !cachedUser.canClaimVideoReward || cachedUser.hasSayHiLimit && "say_hi" == cause) {
            binding.watchAdButton.visibility = View.GONE
            return
        }
        val fragmentActivity = requireActivity()
        // Turns on ad auto-caching for the host activity before the button can be tapped.
        AppodealHelper.enableAutoCache(fragmentActivity)
        binding.rewardOptionsLayout.visibility = View.VISIBLE
        binding.rewardOptionsTitle.visibility = View.VISIBLE
        binding.watchAdButton.visibility = View.VISIBLE
        binding.rewardAmountText.text = userDataManager.getRewardAdAmount().toString() + ""
        binding.watchAdButton.setOnClickListener(onClickListener)
    }

    private fun updateSurveyButton() { // Render survey button
        val cachedUser = UserDataManager.getCachedUser()
        if (cachedUser == null || !cachedUser.canClaimSurveyReward) {
            binding.surveyButton.visibility = View.GONE
            return
        }
        // Render survey option
        binding.rewardOptionsLayout.visibility = View.VISIBLE
        binding.rewardOptionsTitle.visibility = View.VISIBLE
        binding.surveyButton.visibility = View.VISIBLE
        binding.surveyButton.setOnClickListener(onClickListener)
    }

    private fun updateSayHiButton() { // Render say-hi-free button
        val cachedUser = UserDataManager.getCachedUser()
        // Shown only for users with a say-hi limit who opened the dialog with cause "say_hi";
        // unlike the ad and survey buttons it leaves the section title hidden.
        if (cachedUser == null || !cachedUser.hasSayHiLimit || "say_hi" != cause) {
            binding.sayHiButton.visibility = View.GONE
            return
        }
        // Render Say Hi Free option
        val fragmentActivity = requireActivity()
        AppodealHelper.enableAutoCache(fragmentActivity)
        binding.rewardOptionsLayout.visibility = View.VISIBLE
        binding.sayHiButton.visibility = View.VISIBLE
        binding.sayHiButton.setOnClickListener(onClickListener)
    }

    private fun loadCreditProducts(countryCode: String) {
        // Fetches coin products for the country, collects each visible product's productId and
        // non-empty originProductId, and queries their in-app details in one call; AutoDispose
        // drops results after the fragment's ON_DESTROY.
        AppRepository.getInstance().getCreditProducts(countryCode, "coin")
            .flatMap { creditProducts: List<CreditProduct> ->
                this@OutOfCoinDialog.creditProducts = creditProducts
                val productIdArrays: MutableList<String> = ArrayList()
                for (creditProduct in creditProducts) {
                    if (!creditProduct.isVisible) continue
                    val productId = creditProduct.productId
                    if (productId != null) {
                        productIdArrays.add(productId)
                    }
                    val orgProductId = creditProduct.originProductId
                    if (!orgProductId.isNullOrEmpty()) {
                        productIdArrays.add(orgProductId.toString())
                    }
                }
                queryProductDetails(BillingClient.ProductType.INAPP, productIdArrays)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
            .subscribe(
                { productDetails: List<ProductDetails> ->
                    if (productDetails.isNotEmpty()) {
                        // An empty details list leaves earlier details and rows untouched, so
                        // nothing renders and the loading view stays.
                        this@OutOfCoinDialog.productDetails = productDetails
                        renderCoinItems()
                    }
                }, { throwable: Throwable ->
                    TwineUtils.showHttpError(requireActivity(), throwable)
                }
            )
    }

    /**
     * Does nothing without a billing manager; otherwise reads the stored purchase country code off
     * the main thread and loads products for it, probing a currency first when that code is empty.
     * Errors end the chain silently.
     */
    private fun loadProductsIfNeeded() {
        if (billingManager == null) return
        // Set before any lookup, so purchases are allowed even if loading later fails.
        billingReady = true

        val cachedUser = UserDataManager.getCachedUser()
        Single.fromCallable<String> { UserSharedPrefs.getInstance().getCountryCodeForPurchase(activity) }
            .flatMap { s: String ->
                if (s.length == 0) {
                    // With an empty stored code the default rich package id is queried as a
                    // subscription; with no cached user or no id the id list is empty.
                    val rp = cachedUser?.defaultRichPackage
                    val rpProductId = rp?.productId
                    val subIds: MutableList<String> = if (cachedUser != null) {
                        if (rpProductId == null) arrayListOf() else mutableListOf(rpProductId)
                    } else {
                        arrayListOf()
                    }
                    return@flatMap queryProductDetails(BillingClient.ProductType.SUBS, subIds)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap { subsProductDetails: List<ProductDetails> ->
                            if (CollectionUtils.isEmpty(subsProductDetails)) {
                                // When no subscription details come back, the same ids are queried
                                // as an in-app product.
                                return@flatMap queryProductDetails(
                                    BillingClient.ProductType.INAPP,
                                    subIds
                                )
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .flatMap { inAppProductDetails: List<ProductDetails> ->
                                        resolveCountryCode(
                                            inAppProductDetails
                                        )
                                    }
                            }
                            resolveCountryCode(subsProductDetails)
                        }
                }
                // A non-empty stored code is used as it is.
                Single.just(s)
            }
            .compose(SchedulerUtils.applySchedulers())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)))
            .subscribe({ countryCode: String ->
                loadCreditProducts(countryCode)
            }, { _: Throwable ->
            })
    }

    /**
     * Takes the currency of the first product, saves currency and mapped code, and stores a
     * non-empty code for later purchases; otherwise falls back to the user's country code, and to
     * "US" when that is empty or the list is empty.
     */
    private fun resolveCountryCode(productDetails: List<ProductDetails>): Single<String> {
        if (!CollectionUtils.isEmpty(productDetails)) {
            val productDetailsItem = productDetails[0]
            val currency = PriceUtil.getPriceCurrencyCode(productDetailsItem)

            val countryCode = TwineUtils.getCountryCodeForCurrency(currency)
            val sharedPrefs = UserSharedPrefs.getInstance()
            // Currency and its code are saved even when the mapped code is empty.
            sharedPrefs.setCurrency(TwineApplication.getApp(), currency, countryCode)

            // save code for purchase
            if (countryCode.isNotEmpty()) {
                val sharedPrefs2 = UserSharedPrefs.getInstance()
                sharedPrefs2.setCountryCodeForPurchase(activity, countryCode)
                return Single.just(countryCode)
            }
            // The user's own country code is returned but not stored as the purchase code.
            val cachedUser = UserDataManager.getCachedUser()
            if (cachedUser != null && !TextUtils.isEmpty(cachedUser.getCountryCode())) {
                return Single.just(cachedUser.getCountryCode())
            }
        }
        return Single.just("US")
    }

    /**
     * Null when the id or the list is null or empty; otherwise the first entry with the same
     * productId, or null.
     */
    private fun findProductDetails(
        productId: String?, productDetails: List<ProductDetails>?
    ): ProductDetails? {
        if (!productId.isNullOrEmpty() && !productDetails.isNullOrEmpty())
            return productDetails.find { it.productId == productId }
        return null
    }

    /**
     * Tracks, under source "get_coin_dialog", only purchased ids that appear in the loaded
     * details.
     */
    private fun trackPurchasedProducts(purchase: Purchase?) {
        if (purchase == null) return
        for (productId in purchase.products) {
            val productDetails = findProductDetails(productId, productDetails)
            if (productDetails != null) TrackingUtil.trackBuyCoinPackage(
                productDetails.productId,
                "get_coin_dialog"
            )
        }
    }

    /**
     * Inflates the layout, registers for reward events once per instance and builds a
     * BillingManager with the listener above, whose onReady begins product loading.
     */
    override fun onCreateContentView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.dialog_out_of_coin, container, false
        )
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        binding.closeButton.setOnClickListener(onClickListener)
        // Billing manager
        billingManager = BillingManager(activity?.application, billingUpdatesListener)
        return binding.root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // With arguments present but no key the cause is an empty string; with no arguments it is
        // null.
        cause = arguments?.getString("cause", "")
        // After a restore the dialog is put back into the queue without being shown again.
        if (savedInstanceState != null) {
            DialogQueueManager.getInstance().enqueue(this, false)
        }
    }

    /**
     * Back presses and outside touches don't close the dialog, so it ends through the close button
     * or the purchase and reward flows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireActivity(), R.style.OutOfCoinsDialogStyle).also {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Unregistering here stops reward events from calling refreshOptions, which touches the
     * binding, after the view is gone.
     */
    override fun onDestroyView() {
        disposables.dispose()
        pollfishHelper.release()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Clearing the manager makes late billing callbacks and purchaseProduct return early.
     */
    override fun onDismiss(dialog: DialogInterface) {
        billingManager?.destroy()
        billingManager = null
        super.onDismiss(dialog)
    }

    /**
     * Refreshes the reward options when the reward video state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadRewardVideoEvent?) {
        refreshOptions()
    }

    /**
     * Refreshes the reward options when the reward survey state changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ReloadRewardSurveyEvent?) {
        refreshOptions()
    }

    /**
     * The survey helper is set up again on every resume, while release happens only in
     * onDestroyView.
     */
    override fun onResume() {
        super.onResume()
        pollfishHelper.initialize(activity, pollfishCallback)
    }

    /**
     * Tracks the pack list and the "get coins" event, then lays out the reward options.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TrackingUtil.trackCheckCoinPackageList("ooc_popup")
        TrackingUtil.trackOutOfCoins("get coins", cause)
        refreshOptions()
    }

    /**
     * Queues an IAP transaction for processing.
     *
     * @param type
     * @param packageName
     * @param productId
     * @param productToken
     * @param transId
     */
    fun submitIapTransaction(
        type: String,
        packageName: String,
        productId: String,
        productToken: String,
        transId: String?
    ) {
        // Shows a verifying notification and queues the transaction job; the country code is the
        // stored purchase code, else the cached user's code, else "US".
        NotificationFragment.show(getString(R.string.tw_plus_wait_verify), R.drawable.tw_ic_purchase_verifying, null)
        val iapTransaction = IapTransaction()
        iapTransaction.packageName = packageName
        iapTransaction.productId = productId
        iapTransaction.transactionId = transId
        iapTransaction.type = type
        iapTransaction.productToken = productToken
        val userSharedPrefs = UserSharedPrefs.getInstance()
        val countryCodeForPurchase = userSharedPrefs.getCountryCodeForPurchase(activity)
        val countryCode: String?
        countryCode = if (!TextUtils.isEmpty(countryCodeForPurchase)) {
            countryCodeForPurchase
        } else {
            val cachedUser = UserDataManager.getCachedUser()
            if (cachedUser != null && !TextUtils.isEmpty(cachedUser.getCountryCode())
            ) UserDataManager.getCachedUser()!!.getCountryCode() else "US"
        }
        iapTransaction.countryCode = countryCode
        IapProcessJob.enqueue(iapTransaction)
    }

    companion object {

        /**
         * Creates the dialog for the given cause.
         */
        @JvmStatic
        fun newInstance(cause: String): OutOfCoinDialog {
            // The cause goes into the arguments bundle, which Android restores with the fragment,
            // so onCreate can read it after recreation.
            val dialog = OutOfCoinDialog()
            val args = Bundle()
            args.putString("cause", cause)
            dialog.arguments = args
            return dialog
        }
    }
}
