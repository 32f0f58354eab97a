/* Stand-in for the Drive client's DriveScopes: the OAuth scope the app asks for. */
package com.google.api.services.drive;

public class DriveScopes {
    public static final String DRIVE_FILE = "https://www.googleapis.com/auth/drive.file";

    private DriveScopes() {
    }
}
