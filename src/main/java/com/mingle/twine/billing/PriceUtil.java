package com.mingle.twine.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/**
 * Reads the price of a product: the one-time offer for in-app products (coins), else the
 * recurring phase of the first subscription offer (power account).
 */
public final class PriceUtil {

    private PriceUtil() {
    }

    public static long getPriceAmountMicros(ProductDetails productDetails) {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            return oneTime.getPriceAmountMicros();
        }
        ProductDetails.PricingPhase phase = getRecurringPhase(productDetails);
        return phase != null ? phase.getPriceAmountMicros() : 0L;
    }

    public static String getPriceCurrencyCode(ProductDetails productDetails) {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            return oneTime.getPriceCurrencyCode();
        }
        ProductDetails.PricingPhase phase = getRecurringPhase(productDetails);
        return phase != null ? phase.getPriceCurrencyCode() : "";
    }

    public static String getFormattedPrice(ProductDetails productDetails) {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            return oneTime.getFormattedPrice();
        }
        ProductDetails.PricingPhase phase = getRecurringPhase(productDetails);
        return phase != null ? phase.getFormattedPrice() : "";
    }

    /**
     * The last phase of the first offer is the recurring price; phases before it are trials or
     * introductory prices.
     */
    private static ProductDetails.PricingPhase getRecurringPhase(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers == null || offers.isEmpty()) {
            return null;
        }
        List<ProductDetails.PricingPhase> phases = offers.get(0).getPricingPhases().getPricingPhaseList();
        return phases.isEmpty() ? null : phases.get(phases.size() - 1);
    }
}
