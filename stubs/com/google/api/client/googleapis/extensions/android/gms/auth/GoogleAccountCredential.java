/*
 * Stand-in for google-api-client-android's GoogleAccountCredential (Google sign-in, not served
 * here). It keeps the chosen Google account and offers the platform account chooser. No token
 * service can be reached, so it adds nothing to requests; the Drive and Classroom stand-ins read
 * the selected account name from it.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private static final String ACCOUNT_TYPE = "com.google";

    private String accountName;

    private GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        if (scopes == null || scopes.isEmpty()) {
            throw new IllegalArgumentException("scopes must not be empty");
        }
        return new GoogleAccountCredential();
    }

    /** Nothing is retried here, so the back-off is not kept. */
    public GoogleAccountCredential setBackOff(BackOff backOff) {
        return this;
    }

    public GoogleAccountCredential setSelectedAccountName(String accountName) {
        // Any name is kept here, whereas the library keeps it only when an account of that name is
        // on the device and sets null otherwise.
        this.accountName = accountName;
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }

    public Account getSelectedAccount() {
        return accountName == null ? null : new Account(accountName, ACCOUNT_TYPE);
    }

    /** The platform's account chooser, limited to Google accounts. */
    public Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(getSelectedAccount(), null,
                new String[] {ACCOUNT_TYPE}, null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) {
        // No token can be fetched here; requests go to the local stand-ins instead.
    }
}
