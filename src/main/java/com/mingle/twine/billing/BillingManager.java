/*
 * Wraps a Play Billing BillingClient: it connects on construction, queries product details,
 * launches purchase flows, and queries owned in-app and subscription purchases. It also
 * acknowledges or consumes purchase tokens and reports every result to one BillingUpdatesListener.
 * Public operations go through runWhenConnected, which runs the work at once when the connected
 * flag is set and otherwise reconnects first. The work is then started from an RxJava Completable
 * on the io scheduler. Query results and purchase-flow updates both end in onPurchasesUpdated,
 * which keeps only signature-verified purchases in a shared list before handing it to the
 * listener.
 */
package com.mingle.twine.billing;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.common.util.CollectionUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * destroy sets this to null, and the io helpers check for that before scheduling work.
     */
    private BillingClient billingClient;
    /**
     * Becomes true when setup reports OK and false when the service reports a disconnect;
     * runWhenConnected reads it to decide whether to reconnect first.
     */
    private boolean connected;
    /**
     * Verified purchases handed to the listener. deliverPurchases clears it before adding a query
     * result, while purchase-flow updates append to it. The listener receives this same list
     * instance.
     */
    private final List purchases = new ArrayList<>();
    private BillingUpdatesListener listener;

    /**
     * Builds the client with pending purchases enabled and this object as the purchase listener,
     * then connects immediately; onSetupFinished runs only if that setup reports OK.
     */
    public BillingManager(Application application, BillingUpdatesListener listener) {
        Timber.tag(BillingManager.class.getSimpleName())
                .d("Creating Billing client.");
        this.listener = listener;
        billingClient = BillingClient.newBuilder(application.getApplicationContext())
                .enablePendingPurchases()
                .setListener(this)
                .build();
        Timber.tag(BillingManager.class.getSimpleName())
                .d("Starting setup.");
        connect(this::onSetupFinished);
    }

    private void sendAcknowledge(String purchaseToken) {
        // A null token or a destroyed client skips the call, and no callback reaches the listener.
        if (purchaseToken != null && billingClient != null) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                    billingResult -> {
                        onAcknowledged(purchaseToken, billingResult);
                    });
        }
    }

    public void acknowledgePurchase(String purchaseToken) {
        // Unlike the other public operations, this does not go through runWhenConnected.
        // ScopeProvider.UNBOUND means no lifecycle scope ever disposes the subscription.
        Completable.fromAction(() -> sendAcknowledge(purchaseToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    private void onAcknowledged(String purchaseToken, com.android.billingclient.api.BillingResult billingResult) {
        if (listener != null) {
            // Acknowledgements arrive on the same onConsumed callback as consumptions, with null
            // in place of billingResult.
            listener.onConsumed(purchaseToken, null);
        }
    }

    private void notifyConsumed(BillingResult result, String purchaseToken) {
        if (listener != null) {
            listener.onConsumed(purchaseToken, result);
        }
    }

    private void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void consumeAsyncOnIo(String purchaseToken, ConsumeResponseListener listener) {
        if (billingClient == null) return;
        Completable.fromAction(() -> consumeAsync(purchaseToken, listener))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    private void startBillingFlow(ProductDetails productDetails, String sku, Activity activity) {
        List productDetailsParamsList = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder();

        // Subscriptions are launched with the offer that has the cheapest pricing phase
        if (BillingClient.ProductType.SUBS.equalsIgnoreCase(productDetails.getProductType())) {
            String offerToken = getCheapestOfferToken(productDetails.getSubscriptionOfferDetails());
            // When no offer yields a token, startBillingFlow sets no offer token.
            if (!TextUtils.isEmpty(offerToken))
                productDetailsParams.setOfferToken(offerToken);
        }
        productDetailsParams.setProductDetails(productDetails);
        productDetailsParamsList.add(
                productDetailsParams.build()
        );
        // The sku argument goes into the account id field of the flow params; the product itself
        // comes from productDetails.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(sku)
                .build();
        // Launch the billing flow
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    private void launchBillingFlowAsync(ProductDetails productDetails, String sku, Activity activity) {
        if (billingClient == null) return;
        Completable.fromAction(() -> startBillingFlow(productDetails, sku, activity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    /**
     * Only the constructor passes this as the success action, so onReady is never called when the
     * first setup fails.
     */
    private void onSetupFinished() {
        if (listener != null) {
            listener.onReady();
        }
        Timber.tag(BillingManager.class.getSimpleName()).d("Setup successful. Querying inventory.");
    }

    private void fetchProductDetails(List productList, ProductDetailsResponseListener listener) {
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(productList);
        QueryProductDetailsParams queryProductDetailsParams = builder.build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener);
    }

    /**
     * Builds one product entry per id, all of the same type; e.g. two ids with SUBS give a
     * two-item query, and the results go to the caller's listener.
     */
    public void queryProductDetails(String productType, List skuList, ProductDetailsResponseListener listener) {
        List productList = new ArrayList<>();
        for (String product : (List<String>) skuList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product)
                    .setProductType(productType)
                    .build());
        }
        runWhenConnected(() -> fetchProductDetailsOnIo(productList, listener));
    }

    private void fetchProductDetailsOnIo(List productList, ProductDetailsResponseListener listener) {
        if (billingClient == null) return;
        Completable.fromAction(() -> fetchProductDetails(productList, listener))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    /**
     * Starts a two-step query: in-app purchases first, then subscriptions from
     * onInAppPurchasesQueried, ending in deliverPurchases.
     */
    public void refreshPurchases() {
        runWhenConnected(this::fetchPurchasesOnIo);
    }

    private void fetchPurchases() {
        // The start time is carried through both callbacks, so the later log line measures the
        // in-app and subscription queries together.
        final long t1 = System.currentTimeMillis();
        billingClient.queryPurchasesAsync(QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), (billingResult, purchaseList) -> {
            onInAppPurchasesQueried(t1, billingResult, purchaseList);
        });
    }

    private void fetchPurchasesOnIo() {
        if (billingClient == null) return;
        Completable.fromAction(this::fetchPurchases)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    private void onSubscriptionsQueried(long t1,
                                        List purchaseList,
                                        BillingResult result,
                                        BillingResult resultSub,
                                        List subPurchases) {
        long t2 = System.currentTimeMillis();
        Timber.tag(BillingManager.class.getSimpleName())
                .i("Querying purchases and subscriptions elapsed time: "
                        + (t2 - t1) + "ms");
        // Update the UI and purchases inventory with new list of purchases
        if (resultSub.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // In-app purchases come first, then subscriptions. The in-app code is not checked
            // here, because deliverPurchases checks both codes.
            final List allPurchaseList = new ArrayList();
            allPurchaseList.addAll(purchaseList);
            allPurchaseList.addAll(subPurchases);
            deliverPurchases(result, resultSub, allPurchaseList);
        } else {
            Timber.tag(BillingManager.class.getSimpleName()).e("Got an error response trying to query subscription purchases");
            // A null second result makes deliverPurchases rely only on the in-app code.
            deliverPurchases(result, null, purchaseList);
        }
    }

    private void onInAppPurchasesQueried(long t1, BillingResult result, List purchaseList) {
        long t2 = System.currentTimeMillis();
        Timber.tag(BillingManager.class.getSimpleName())
                .i("Querying purchases elapsed time: "
                        + (t2 - t1) + "ms");
        // Check for subscriptions if supported
        if (areSubscriptionsSupported()) {
            // The subscription query is sent even if the in-app query failed; both codes are
            // weighed later in deliverPurchases.
            billingClient.queryPurchasesAsync(QueryPurchasesParams
                    .newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(), (billingResultSub, purchaseListSub) -> {
                onSubscriptionsQueried(t1, purchaseList, result, billingResultSub, purchaseListSub);
            });
        } else if (result.getResponseCode()
                == BillingClient.BillingResponseCode.OK) {
            Timber.tag(BillingManager.class.getSimpleName()).i("Skipped subscription purchases query since they are not supported");
            deliverPurchases(result, null, purchaseList);
        } else {
            // With subscriptions unsupported and in-app not OK, nothing is delivered and the
            // listener gets no callback.
            Timber.tag(BillingManager.class.getSimpleName()).w("queryPurchases() got an error response code: %s", result.getResponseCode());
        }
    }

    public void setUpdatesListener(BillingUpdatesListener listener) {
        this.listener = listener;
    }

    private void openConnection(Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Timber.tag(BillingManager.class.getSimpleName())
                        .d("Setup finished. Response code: %s", billingResult.getResponseCode());
                // On any non-OK code, executeOnSuccess is not run and the connected flag is left
                // as it was.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This only clears the flag, so the next runWhenConnected call reconnects.
                connected = false;
            }
        });
    }

    public void connect(Runnable executeOnSuccess) {
        // Opening the connection is scheduled on the io scheduler and connect returns at once;
        // executeOnSuccess runs later from the setup callback.
        Completable.fromAction(() -> openConnection(executeOnSuccess))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(ScopeProvider.UNBOUND))
                .subscribe();
    }

    /**
     * Scans every pricing phase of every offer and keeps the token of the offer that owns the
     * lowest single phase price. Ties keep the earlier offer because the comparison is strict.
     * E.g. offer A with phases of 0 and 9990000 micros beats offer B with one phase of 4990000,
     * because of A's free phase.
     */
    private String getCheapestOfferToken(List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails) {
        String resultOfferToken = "";
        if (!CollectionUtils.isEmpty(subscriptionOfferDetails)) {
            long minPrice = Long.MAX_VALUE;
            for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail : subscriptionOfferDetails) {
                for (ProductDetails.PricingPhase phase : subscriptionOfferDetail.getPricingPhases().getPricingPhaseList()) {
                    if (phase.getPriceAmountMicros() < minPrice) {
                        minPrice = phase.getPriceAmountMicros();
                        resultOfferToken = subscriptionOfferDetail.getOfferToken();
                    }
                }
            }
        }

        return resultOfferToken;
    }

    public void launchBillingFlow(Activity activity, ProductDetails productDetails, String sku) {
        runWhenConnected(() -> launchBillingFlowAsync(productDetails, sku, activity));
    }

    private void deliverPurchases(BillingResult resultInapp, BillingResult resultSub, List purchaseList) {
        // Integer.MIN_VALUE stands for a missing subscription result; it never equals OK, so only
        // the in-app code counts then.
        int responseSub = resultSub != null ? resultSub.getResponseCode() : Integer.MIN_VALUE;
        // Delivery goes ahead if either query returned OK; e.g. in-app OK with a failed
        // subscription query still delivers.
        if (billingClient == null ||
                (resultInapp.getResponseCode() != BillingClient.BillingResponseCode.OK
                        && responseSub != BillingClient.BillingResponseCode.OK)) {
            Timber.tag(BillingManager.class.getSimpleName())
                    .w("Billing client was null or result code ("
                            + resultInapp.getResponseCode()
                            + ", " + responseSub
                            + ") " + "was bad - quitting");
            return;
        }
        Timber.tag(BillingManager.class.getSimpleName()).d("Query inventory was successful.");
        // Update the UI and purchases inventory with new list of purchases
        purchases.clear();
        // Clearing first makes the list reflect only this query. The synthetic OK result then
        // sends the purchases through the same verification as purchase-flow updates.
        onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.OK)
                .build(), purchaseList);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Each non-null purchase is verified and appended. The listener then gets the whole shared
        // list, which on this path can still hold purchases from earlier updates because nothing
        // here clears it.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (list != null) {
                for (Purchase purchase : (List<Purchase>) list) {
                    if (purchase != null) {
                        addVerifiedPurchase(purchase);
                    }
                }
            }
            if (this.listener != null) {
                this.listener.onPurchasesReady(billingResult.getResponseCode(), this.purchases);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Timber.tag(BillingManager.class.getSimpleName()).i("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Timber.tag(BillingManager.class.getSimpleName())
                    .w("onPurchasesUpdated() got unknown resultCode: %s", billingResult.getResponseCode());
        }
    }

    /**
     * Handler to billing updates
     */
    public interface BillingUpdatesListener {
        /**
         * Called after the constructor's connection reports OK.
         */
        void onReady();

        /**
         * Receives the response code and the shared list of verified purchases.
         */
        void onPurchasesReady(int resultCode, List purchases);

        /**
         * Used for both consumption, with its BillingResult, and acknowledgement, with a null
         * result.
         */
        void onConsumed(String purchaseToken, BillingResult result);
    }



    /**
     * Checks the purchase's original JSON against its signature with Security.verifyPurchase and
     * the embedded Base64 key; an IOException from key parsing is logged and counts as unverified.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            return Security.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkuH9Lz7t2gnRbfbskPuDIol7GJaWEAPifhSbJwdmQNrSnbWzQTEz0ZvP/ielrrhDr8If/QW1Rju3Wal1Du0CgTONpbMfrDyb1AHZlIO9vlzmKxTp+nKx/EGIxuJCBod+0LltX7aS06xPte6z8Q67EiLS33cpCQdSez3KaNTK8P8wiprNMZTMMtsFnPVGTctoF8FnTNa0Nfo25z25eKLHVz04wElnATlYWnCU51+f2zc4klycxku0n3gZ79atzy+bTBo29xNSUqkUxjPa4P8NU9ramo1cGbTCqKxHLuQQPSi43uZ2F8GOw2ZLARcszErGQoiOIwFOzL1UDU5WZlIFpwIDAQAB",
                    signedData, signature);
        } catch (IOException e) {
            Timber.tag(BillingManager.class.getSimpleName()).e(e, "Got an exception trying to validate a purchase");
            return false;
        }
    }

    public boolean areSubscriptionsSupported() {
        // Asks the client directly without a null check, so a live client is required; any non-OK
        // code is logged and means unsupported.
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() != BillingResponseCode.OK) {
            Timber.tag(BillingManager.class.getSimpleName()).w("areSubscriptionsSupported() got an error response: %s", result.getResponseCode());
        }
        return result.getResponseCode() == BillingResponseCode.OK;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void destroy() {
        Timber.tag(BillingManager.class.getSimpleName()).d("Destroying the manager.");
        // The client is ended and nulled only if it reports ready; otherwise it stays set and the
        // connected flag is unchanged.
        if (this.billingClient != null && this.billingClient.isReady()) {
            this.billingClient.endConnection();
            this.billingClient = null;
        }

    }

    public void clearPurchases() {
        purchases.clear();
    }

    /**
     * Holds tokens passed to consume. Entries are never removed, so each token is scheduled at
     * most once per manager.
     */
    private Set consumingTokens;

    public void consume(String purchaseToken) {
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchaseToken)) {
            Timber.tag(BillingManager.class.getSimpleName()).i("Token was already scheduled to be consumed - skipping...");
            return;
        }
        consumingTokens.add(purchaseToken);

        // The consumption result and its token go to the listener's onConsumed.
        ConsumeResponseListener onConsumeListener = (billingResult, outToken) -> notifyConsumed(billingResult, outToken);
        runWhenConnected(() -> {
            consumeAsyncOnIo(purchaseToken, onConsumeListener
            );
        });
    }

    /**
     * When connected, the work runs synchronously on the caller's thread. Otherwise it is handed
     * to connect, so it runs only after a successful setup and is not run if setup fails.
     */
    private void runWhenConnected(final Runnable executeOnConnected) {
        if (connected) {
            executeOnConnected.run();
        } else {
            connect(executeOnConnected);
        }
    }

    private void addVerifiedPurchase(Purchase purchase) {
        // Purchases that fail verification are logged and left out of the list the listener sees.
        if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
            Timber.tag(BillingManager.class.getSimpleName()).i("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
        } else {
            Timber.tag(BillingManager.class.getSimpleName()).d("Got a verified purchase: %s", purchase);
            this.purchases.add(purchase);
        }
    }
}
