/* Stand-in for RevenueCat's error (see Purchases); the stand-in never reports one. */
package com.revenuecat.purchases;

public class PurchasesError {
    private final String message;

    public PurchasesError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
