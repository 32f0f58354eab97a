/*
 * Stand-in for the Dropbox SDK's raw client, the part that talks to Dropbox's servers. Dropbox
 * can't be reached here, so this is the "server": one local account, whose email and account id
 * are the system properties stubs.dropbox.email (default teacher@example.com) and
 * stubs.dropbox.accountId (default dbid:local-teacher), and whose files are kept under
 * <stubs.cloud.dir>/dropbox/ (stubs.cloud.dir defaults to target/cloud-stand-in).
 * Requests need an access token that is neither expired nor revoked; an expired one is refreshed
 * first when the credential has a refresh token, as the real client does. Revoked tokens are
 * listed in <stubs.cloud.dir>/dropbox-revoked-tokens.txt.
 */
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.users.FullAccount;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class DbxRawClientV2 {
    private static final Object LOCK = new Object();

    private final DbxRequestConfig requestConfig;
    private final DbxCredential credential;

    public DbxRawClientV2(DbxRequestConfig requestConfig, DbxCredential credential) {
        this.requestConfig = requestConfig;
        this.credential = credential;
    }

    /** The folder that holds the account's files, after checking the access token. */
    public File filesRoot() throws DbxException {
        checkAccessToken();
        File root = new File(cloudDir(), "dropbox");
        if (!root.isDirectory() && !root.mkdirs()) {
            throw new DbxException("Cannot create " + root);
        }
        return root;
    }

    public FullAccount currentAccount() throws DbxException {
        checkAccessToken();
        // Every valid token gets this one account, taken from system properties, whereas the SDK's
        // getCurrentAccount answers with the account that the token belongs to.
        return new FullAccount(System.getProperty("stubs.dropbox.accountId", "dbid:local-teacher"),
                System.getProperty("stubs.dropbox.email", "teacher@example.com"));
    }

    /** Revokes the access token and its refresh token. */
    public void revokeToken() throws DbxException {
        checkAccessToken();
        synchronized (LOCK) {
            String tokens = credential.getAccessToken() + "\n"
                    + (credential.getRefreshToken() == null ? "" : credential.getRefreshToken() + "\n");
            try {
                Files.write(revokedFile().toPath(), tokens.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new DbxException("Cannot revoke the token: " + e.getMessage());
            }
        }
    }

    public static boolean isRevoked(String token) {
        synchronized (LOCK) {
            File file = revokedFile();
            try {
                return file.isFile() && Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).contains(token);
            } catch (IOException e) {
                return false;
            }
        }
    }

    private void checkAccessToken() throws DbxException {
        if (credential == null || credential.getAccessToken() == null) {
            throw new DbxException("invalid_access_token: no access token");
        }
        Long expiresAt = credential.getExpiresAt();
        if (expiresAt != null && expiresAt <= System.currentTimeMillis()) {
            if (credential.getRefreshToken() == null) {
                throw new DbxException("expired_access_token");
            }
            credential.refresh(requestConfig);
        }
        if (isRevoked(credential.getAccessToken())) {
            throw new DbxException("invalid_access_token: the token was revoked");
        }
    }

    private static File cloudDir() {
        return new File(System.getProperty("stubs.cloud.dir", "target/cloud-stand-in"));
    }

    private static File revokedFile() {
        File dir = cloudDir();
        dir.mkdirs();
        return new File(dir, "dropbox-revoked-tokens.txt");
    }
}
