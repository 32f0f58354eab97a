/*
 * Stand-in for the Dropbox SDK's DbxClientV2: the files, users and auth requests, served by the
 * local stand-in server (DbxRawClientV2).
 */
package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.auth.DbxUserAuthRequests;
import com.dropbox.core.v2.files.DbxUserFilesRequests;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

public class DbxClientV2 {
    private final DbxRawClientV2 client;

    public DbxClientV2(DbxRequestConfig requestConfig, DbxCredential credential) {
        client = new DbxRawClientV2(requestConfig, credential);
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests(client);
    }

    public DbxUserUsersRequests users() {
        return new DbxUserUsersRequests(client);
    }

    public DbxUserAuthRequests auth() {
        return new DbxUserAuthRequests(client);
    }
}
