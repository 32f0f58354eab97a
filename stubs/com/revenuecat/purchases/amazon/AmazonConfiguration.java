/* Stand-in for RevenueCat's Amazon store configuration (see Purchases). */
package com.revenuecat.purchases.amazon;

import android.content.Context;

import com.revenuecat.purchases.PurchasesConfiguration;

/**
 * Records no store, unlike RevenueCat's, which marks the configuration for the Amazon store.
 */
public class AmazonConfiguration extends PurchasesConfiguration {
    private AmazonConfiguration(Context context, String apiKey) {
        super(context, apiKey);
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;

        public Builder(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
        }

        public AmazonConfiguration build() {
            return new AmazonConfiguration(context, apiKey);
        }
    }
}
