/*
 * Stand-in for the in-app billing service's purchase: the SKU bought.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String mSku;

    public Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
