// Stand-in for the Play billing service (not rebuilt): nothing is ever paid here. purchase()
// only logs; an item is owned only after a test's own call to own().
package com.android.vending.billing;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Billing {

    private final Set<String> owned = new HashSet<>();

    public boolean isOwned(String sku, String type) {
        return owned.contains(sku);
    }

    public void purchase(String sku, String type, String title, String info) {
        Log.i("Billing", "billing is not available: " + sku + " stays unpaid");
    }

    /** For tests only. */
    public void own(String sku) {
        owned.add(sku);
    }
}
