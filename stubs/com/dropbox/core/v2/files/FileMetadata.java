/* Stand-in for the Dropbox SDK's FileMetadata: the entry of a file (see Metadata). */
package com.dropbox.core.v2.files;

public class FileMetadata extends Metadata {
    public FileMetadata(String name, String pathLower, String pathDisplay) {
        super(name, pathLower, pathDisplay);
    }
}
