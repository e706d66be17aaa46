package com.anjlab.android.iab.v3;

/**
 * Test-only: marks products owned in the billing stand-in; clear() after the test.
 */
public class OwnedProducts {

    public static void own(String productId) {
        BillingProcessor.ownedProducts.add(productId);
    }

    public static void clear() {
        BillingProcessor.ownedProducts.clear();
    }
}
