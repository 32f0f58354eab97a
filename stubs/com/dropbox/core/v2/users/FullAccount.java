/* Stand-in for the Dropbox SDK's FullAccount: the signed-in account's id and email. */
package com.dropbox.core.v2.users;

public class FullAccount {
    private final String accountId;
    private final String email;

    public FullAccount(String accountId, String email) {
        this.accountId = accountId;
        this.email = email;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getEmail() {
        return email;
    }
}
