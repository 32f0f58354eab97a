/*
 * Stand-in for the Dropbox SDK's sign-in activity. No activity is shown here: Auth.startOAuth2PKCE
 * completes the sign-in at once and leaves its credential in result; setting result to null
 * forgets it.
 */
package com.dropbox.core.android;

import com.dropbox.core.oauth.DbxCredential;

public class AuthActivity {
    public static volatile DbxCredential result;

    private AuthActivity() {
    }
}
