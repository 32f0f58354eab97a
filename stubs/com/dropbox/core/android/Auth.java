/*
 * Stand-in for the Dropbox SDK's Android sign-in (Auth). Dropbox can't be reached here, so
 * startOAuth2PKCE signs in the local Dropbox account at once (see v2.DbxRawClientV2): it issues a
 * credential with a four-hour access token and a refresh token and leaves it in
 * AuthActivity.result, which getDbxCredential() gives back when the screen resumes.
 */
package com.dropbox.core.android;

import android.content.Context;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;

import java.util.UUID;

public class Auth {
    private Auth() {
    }

    /**
     * This stub ignores context and requestConfig, which the SDK uses to open its sign-in screen.
     */
    public static void startOAuth2PKCE(Context context, String appKey, DbxRequestConfig requestConfig) {
        long expiresAt = System.currentTimeMillis() + 4 * 60 * 60 * 1000L;
        AuthActivity.result = new DbxCredential("local-access-" + UUID.randomUUID(), expiresAt,
                "local-refresh-" + UUID.randomUUID(), appKey);
    }

    public static DbxCredential getDbxCredential() {
        return AuthActivity.result;
    }
}
