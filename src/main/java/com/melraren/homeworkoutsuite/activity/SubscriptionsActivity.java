/*
 * Shows the subscription offers that PurchaseBaseActivity loads from the store. Each offer gets a
 * button that starts its purchase, and the base class handles the outcome. A message shows when
 * there is nothing to buy or the store can't be reached.
 */
package com.melraren.homeworkoutsuite.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.melraren.homeworkoutsuite.R;
import com.melraren.homeworkoutsuite.activity.base.PurchaseBaseActivity;

import java.util.List;

/**
 * Lists the store's subscription offers, one button each, and starts the purchase of the chosen
 * one.
 */
public class SubscriptionsActivity extends PurchaseBaseActivity {

    private LinearLayout mOffers;
    private TextView mMessage;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        // Must run before any purchase can fail, since showErrorSnackBar reads the view set here.
        initSnackBars(findViewById(R.id.subscriptions_content));
        mOffers = findViewById(R.id.subscriptions_offers);
        mMessage = findViewById(R.id.subscriptions_message);
    }

    @Override
    protected void onSkuDetailsLoaded(List<SkuDetails> details) {
        // Clears earlier buttons so a repeated load doesn't show the offers twice.
        mOffers.removeAllViews();
        for (SkuDetails offer : details) {
            Button button = new Button(this);
            button.setText(getString(R.string.subscription_offer, offer.getTitle(), offer.getPrice()));
            // Each lambda captures its own loop's offer, so every button buys the offer it shows.
            button.setOnClickListener(v -> launchPurchase(offer));
            mOffers.addView(button);
        }
        // No offer known to the store leaves nothing to buy.
        mMessage.setVisibility(details.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onBillingUnavailable() {
        mMessage.setVisibility(View.VISIBLE);
    }
}
