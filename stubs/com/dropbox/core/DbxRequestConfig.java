/* Stand-in for the Dropbox SDK's DbxRequestConfig: the client name sent with requests. */
package com.dropbox.core;

/**
 * Only the client name is kept; the SDK's builder also sets locale, HTTP requestor and retries.
 */
public class DbxRequestConfig {
    private final String clientIdentifier;

    public DbxRequestConfig(String clientIdentifier) {
        this.clientIdentifier = clientIdentifier;
    }

    public static Builder newBuilder(String clientIdentifier) {
        return new Builder(clientIdentifier);
    }

    public String getClientIdentifier() {
        return clientIdentifier;
    }

    public static class Builder {
        private final String clientIdentifier;

        private Builder(String clientIdentifier) {
            this.clientIdentifier = clientIdentifier;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig(clientIdentifier);
        }
    }
}
