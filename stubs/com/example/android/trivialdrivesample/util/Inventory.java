/*
 * Stand-in for the in-app billing service's inventory: the purchases its helper has made.
 */
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;

public class Inventory {
    final HashMap<String, Purchase> mPurchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
