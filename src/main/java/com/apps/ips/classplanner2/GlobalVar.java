/*
 * Application class that sets up the RevenueCat Purchases SDK at app start and holds process-wide
 * static state: the pro and trial flags, the store name and shared schedule arrays. The static
 * getters and setters read and write these fields directly, so any part of the app sees the same
 * values. onCreate picks the Google or Amazon Purchases configuration from the current store value
 * and turns on debug logging for it.
 */
package com.apps.ips.classplanner2;

import android.app.Application;

import com.revenuecat.purchases.LogLevel;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.amazon.AmazonConfiguration;

import app.planner.ClassEntry;

import java.util.ArrayList;
import java.util.List;

public class GlobalVar extends Application {

    public static final GlobalVar instance = new GlobalVar();
    public static boolean proUnlocked = false;
    public static boolean trialActive = false;
    public static boolean useTwoWeeks = false;

    public static List<ClassEntry> cachedItems = new ArrayList<>();
    public static boolean[] dayFlags = new boolean[7];
    /**
     * Sizes match the widget's arrays: 430 week slots, 20 classes and 7 weekday flags.
     */
    public static int[] weekTypes = new int[430];
    public static int[] classIds = new int[20];

    /**
     * Chooses the Purchases configuration in onCreate; only "Google" and "Amazon" are recognised.
     */
    public static String store = "Google";

    public static boolean isProUnlocked() {
        return proUnlocked;
    }

    public static GlobalVar getInstance() {
        return instance;
    }


    public static String getStore() {
        return store;
    }


    public static boolean isTrialActive() {
        return trialActive;
    }


    /**
     * The Boolean argument is unboxed on assignment, so passing null throws NullPointerException.
     */
    public static void setProUnlocked(Boolean proUnlockedByUser) {
        proUnlocked = proUnlockedByUser;
    }


    public static void setStore(String store) {
        GlobalVar.store = store;
    }


    public static void setTrialActive(Boolean trialActiveByUser) {
        trialActive = trialActiveByUser;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setStore(store);

        // Any store value other than these two leaves Purchases unconfigured.
        if (store.equals("Google")) {

        Purchases.setLogLevel(LogLevel.DEBUG);

        PurchasesConfiguration.Builder builder = new PurchasesConfiguration.Builder(this, "goog_REVENUECAT_API_KEY_PLACEHOLDER");

        Purchases.configure(builder.build());

        } else if (store.equals("Amazon")) {

            Purchases.setLogLevel(LogLevel.DEBUG);

            AmazonConfiguration.Builder amazonBuilder = new AmazonConfiguration.Builder(this, "amzn_REVENUECAT_API_KEY_PLACEHOLDER");
            // The Amazon builder configures Purchases for purchases made through the Amazon store
            // rather than Google Play.
            Purchases.configure(amazonBuilder.build());

        }

    }

}
