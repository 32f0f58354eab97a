/* Stand-in for RevenueCat's configuration (see Purchases): it only carries the key. */
package com.revenuecat.purchases;

import android.content.Context;

/**
 * Only context and key; RevenueCat's builder also sets app user id, store and other options.
 */
public class PurchasesConfiguration {
    public final Context context;
    public final String apiKey;

    protected PurchasesConfiguration(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;

        public Builder(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
        }

        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(context, apiKey);
        }
    }
}
