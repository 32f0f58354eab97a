/*
 * Stand-in for the Dropbox SDK's DbxCredential: access token, its expiry time (ms), refresh token
 * and app key. toString() gives JSON ({"access_token":…,"expires_at":…,"refresh_token":…,
 * "app_key":…}) that Reader.readFully reads back. refresh() issues a new access token unless the
 * refresh token was revoked (see v2.DbxRawClientV2).
 */
package com.dropbox.core.oauth;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.v2.DbxRawClientV2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class DbxCredential {
    private String accessToken;
    private Long expiresAt;
    private final String refreshToken;
    private final String appKey;

    public DbxCredential(String accessToken, Long expiresAt, String refreshToken, String appKey) {
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
        this.refreshToken = refreshToken;
        this.appKey = appKey;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Long getExpiresAt() {
        return expiresAt;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAppKey() {
        return appKey;
    }

    /** Replaces the access token with a new four-hour one. */
    public synchronized void refresh(DbxRequestConfig requestConfig) throws DbxException {
        if (refreshToken == null) {
            throw new DbxException("Cannot refresh: the credential has no refresh token");
        }
        if (DbxRawClientV2.isRevoked(refreshToken)) {
            // The SDK throws a DbxOAuthException here that carries invalid_grant as its error,
            // while this stub gives it only in the message.
            throw new DbxException("invalid_grant: the refresh token was revoked");
        }
        // This stub ignores requestConfig and returns nothing, unlike the SDK, which asks
        // Dropbox's token endpoint and returns a DbxRefreshResult.
        accessToken = "local-access-" + UUID.randomUUID();
        expiresAt = System.currentTimeMillis() + 4 * 60 * 60 * 1000L;
    }

    @Override
    public synchronized String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("access_token", accessToken);
            json.put("expires_at", expiresAt);
            json.put("refresh_token", refreshToken);
            json.put("app_key", appKey);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Reader {
        private Reader() {
        }

        public static DbxCredential readFully(String text) throws JsonReadException {
            if (text == null) {
                throw new JsonReadException("No credential JSON");
            }
            try {
                JSONObject json = new JSONObject(text);
                return new DbxCredential(json.getString("access_token"),
                        json.has("expires_at") ? json.getLong("expires_at") : null,
                        json.has("refresh_token") ? json.getString("refresh_token") : null,
                        json.has("app_key") ? json.getString("app_key") : null);
            } catch (JSONException e) {
                throw new JsonReadException("Bad credential JSON: " + e.getMessage());
            }
        }
    }
}
