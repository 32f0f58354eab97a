/* Stand-in for the Dropbox SDK's DbxException: a failed Dropbox request (see v2.DbxRawClientV2). */
package com.dropbox.core;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }
}
