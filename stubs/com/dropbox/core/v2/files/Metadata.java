/* Stand-in for the Dropbox SDK's Metadata: an entry's name and paths (a folder, or a FileMetadata). */
package com.dropbox.core.v2.files;

/**
 * Folders are plain Metadata here, not FolderMetadata as in the SDK.
 */
public class Metadata {
    private final String name;
    private final String pathLower;
    private final String pathDisplay;

    public Metadata(String name, String pathLower, String pathDisplay) {
        this.name = name;
        this.pathLower = pathLower;
        this.pathDisplay = pathDisplay;
    }

    public String getName() {
        return name;
    }

    public String getPathLower() {
        return pathLower;
    }

    public String getPathDisplay() {
        return pathDisplay;
    }
}
