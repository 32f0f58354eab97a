/* Stand-in for the Dropbox SDK's users requests: the signed-in account (see DbxRawClientV2). */
package com.dropbox.core.v2.users;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

public class DbxUserUsersRequests {
    private final DbxRawClientV2 client;

    public DbxUserUsersRequests(DbxRawClientV2 client) {
        this.client = client;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        return client.currentAccount();
    }
}
