/*
 * Stand-in for the in-app billing service's helper, so the app runs without a store. It answers
 * unpaid: setup succeeds and a purchase ends with response 1, the user did not pay. Only a test's
 * own call to setNextPurchaseResponse gives the next purchase another answer: 0 buys the asked SKU,
 * any other code (7, already owned, say) fails with it. Answers come on the main thread, as the
 * store's would.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private static int sNextPurchaseResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;

    /** For a test: the answer to the next purchase only. */
    public static void setNextPurchaseResponse(int response) {
        sNextPurchaseResponse = response;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Inventory mInventory = new Inventory();

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        final int response = sNextPurchaseResponse;
        sNextPurchaseResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    Purchase purchase = new Purchase(sku);
                    mInventory.mPurchases.put(sku, purchase);
                    listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku), purchase);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku + " failed"), null);
                }
            }
        });
    }

    /** No store activity is started here, so no result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory"), mInventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mInventory.mPurchases.remove(purchase.getSku());
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
            }
        });
    }
}
