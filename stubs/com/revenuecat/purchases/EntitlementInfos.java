/* Stand-in for RevenueCat's entitlement list (see Purchases): only active ones are known. */
package com.revenuecat.purchases;

import java.util.Set;

public class EntitlementInfos {
    private final Set<String> active;

    EntitlementInfos(Set<String> active) {
        this.active = active;
    }

    public EntitlementInfo get(String identifier) {
        // An entitlement that is not active gives null here, unlike RevenueCat, which returns it
        // marked inactive.
        return active.contains(identifier) ? new EntitlementInfo(true) : null;
    }
}
