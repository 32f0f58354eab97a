/* Stand-in for RevenueCat's log levels (see Purchases). */
package com.revenuecat.purchases;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
