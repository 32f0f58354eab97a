/* Stand-in for the Dropbox SDK's auth requests: revoking the client's token (see DbxRawClientV2). */
package com.dropbox.core.v2.auth;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

public class DbxUserAuthRequests {
    private final DbxRawClientV2 client;

    public DbxUserAuthRequests(DbxRawClientV2 client) {
        this.client = client;
    }

    public void tokenRevoke() throws DbxException {
        client.revokeToken();
    }
}
