/*
 * Stand-in for google-api-client-android's GooglePlayServicesAvailabilityIOException: Play
 * services are missing or out of date. The Play services stand-in always reports them available,
 * so nothing throws this here.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityIOException extends UserRecoverableAuthIOException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityIOException(int connectionStatusCode, Intent intent) {
        super("Google Play services not available: " + connectionStatusCode, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
