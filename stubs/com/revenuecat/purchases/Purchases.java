/*
 * Stand-in for the RevenueCat billing SDK, which is not served here. It keeps the user id it is
 * given and answers unpaid: no entitlement is active unless a test grants one with
 * grantEntitlementForTest.
 */
package com.revenuecat.purchases;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Purchases {
    private static Purchases sharedInstance;
    private static final Set<String> grantedForTest = new HashSet<>();

    private final Map<String, String> attributes = new HashMap<>();
    private String appUserID = "$RCAnonymousID:" + UUID.randomUUID();

    /**
     * The level is ignored here, unlike RevenueCat, which applies it.
     */
    public static void setLogLevel(LogLevel level) {
    }

    public static Purchases configure(PurchasesConfiguration configuration) {
        // The configuration is ignored here, unlike RevenueCat, which uses its key and store.
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
        }
        return sharedInstance;
    }

    /** Only a test calls this: it makes the named entitlement active. */
    public static void grantEntitlementForTest(String entitlement) {
        grantedForTest.add(entitlement);
    }

    /** Only a test calls this: it takes back what grantEntitlementForTest gave. */
    public static void revokeEntitlementsForTest() {
        grantedForTest.clear();
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes.putAll(attributes);
    }

    public String getAppUserID() {
        return appUserID;
    }

    public void logIn(String appUserID) {
        this.appUserID = appUserID;
    }

    public void logOut() {
        appUserID = "$RCAnonymousID:" + UUID.randomUUID();
    }

    /**
     * This does nothing here, unlike RevenueCat, which syncs the store's purchases.
     */
    public void syncPurchases() {
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        getCustomerInfo(callback);
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        callback.onReceived(new CustomerInfo(new HashSet<>(grantedForTest)));
    }
}
