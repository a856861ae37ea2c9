/*
 * Base for screens that sell subscriptions. The billing client is built in onCreate and connected
 * in onPostCreate; a successful connection loads the offers. The outcome reaches subclasses on the
 * UI thread through onSkuDetailsLoaded or onBillingUnavailable, always followed by
 * onPurchaseDetailsLoadDone. Purchases, new ones in onPurchasesUpdated and existing ones in
 * queryUserPurchase, go through handlePurchase, which acknowledges complete ones and writes the
 * subscribed flag to Preference. The connection ends in onDestroy.
 */
package com.melraren.homeworkoutsuite.activity.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.utils.Preference;

import java.util.Arrays;
import java.util.List;

/**
 * Connects to the Play Billing store, loads the subscription offers and records the user's
 * subscription in Preference. Only a purchase the store reports as PURCHASED marks the user as
 * subscribed; without a store (e.g. under Robolectric) nothing is recorded.
 */
public abstract class PurchaseBaseActivity extends BaseActivity implements PurchasesUpdatedListener {

    private BillingClient mBillingClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With pending purchases enabled, a purchase not yet paid arrives in the PENDING state,
        // and handlePurchase does not count it.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Connects here rather than in onCreate: without a store the client answers at once, and the
     * hooks may need the views the subclass sets up in its onCreate.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The connection is asynchronous; until its callback reports OK, no offers are queried.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadSkuDetails();
                } else {
                    onBillingUnavailable();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Offers already shown stay; a purchase attempt then reports the error.
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the connection before the activity is torn down, so no callback outlives the
        // screen.
        mBillingClient.endConnection();
        super.onDestroy();
    }

    private void loadSkuDetails() {
        // The ids come from a resource array and are queried as subscriptions; ids unknown to the
        // store are left out of the answer.
        final List<String> ids = Arrays.asList(getResources().getStringArray(R.array.subscription_ids));
        final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(ids)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        // The store may answer off the main thread; hopping to the UI thread lets the hooks touch
        // views.
        mBillingClient.querySkuDetailsAsync(params, (result, details) -> runOnUiThread(() -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null) {
                onSkuDetailsLoaded(details);
            } else {
                onBillingUnavailable();
            }
            // Runs after either branch, so subclasses can always end a loading state here.
            onPurchaseDetailsLoadDone();
        }));
    }

    /**
     * Called once the offers were asked for, whether or not they loaded.
     */
    protected void onPurchaseDetailsLoadDone() {
    }

    /**
     * Offers the store knows of, in no particular order; may be empty.
     */
    protected void onSkuDetailsLoaded(List<SkuDetails> details) {
    }

    /**
     * The store could not be reached or refused the request.
     */
    protected void onBillingUnavailable() {
    }

    /**
     * Starts the store's purchase flow; its outcome arrives in onPurchasesUpdated.
     */
    protected void launchPurchase(SkuDetails details) {
        final BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        // Only a failed launch is reported here; the user's choice arrives later in
        // onPurchasesUpdated.
        if (mBillingClient.launchBillingFlow(this, params).getResponseCode()
                != BillingClient.BillingResponseCode.OK) {
            showErrorSnackBar(null);
        }
    }

    /**
     * Records whether the user holds a subscription. Nothing is recorded when the store does not
     * answer, so the last known state stays.
     */
    protected void queryUserPurchase() {
        // This callback is not moved to the UI thread; it only writes to Preference.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                boolean subscribed = false;
                for (Purchase purchase : purchases) {
                    // The non-short-circuit |= runs handlePurchase on every purchase, so each is
                    // acknowledged even after one has already counted.
                    subscribed |= handlePurchase(purchase);
                }
                // An OK answer with no complete purchase writes false, so a lapsed subscription is
                // cleared.
                Preference.setSubscribed(subscribed);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
        // A cancelled or failed purchase changes nothing, and the stored state stays.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (handlePurchase(purchase)) {
                // Only ever sets true here; clearing the flag is left to queryUserPurchase.
                Preference.setSubscribed(true);
            }
        }
    }

    /**
     * Returns whether the purchase is complete, acknowledging it if needed (the store refunds
     * purchases left unacknowledged). A failed acknowledgement is retried on the next query.
     */
    private boolean handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        if (!purchase.isAcknowledged()) {
            // The acknowledgement's result is ignored, and the purchase counts as complete either
            // way.
            mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(), result -> { });
        }
        return true;
    }
}
