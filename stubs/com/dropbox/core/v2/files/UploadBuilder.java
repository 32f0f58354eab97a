/*
 * Stand-in for the Dropbox SDK's UploadBuilder: writes a file into the account's folder of the
 * local stand-in server (see DbxUserFilesRequests), creating its parent folders. The content is
 * read in full first, so a failed read leaves no partial file.
 */
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class UploadBuilder {
    private final DbxRawClientV2 client;
    private final String path;
    private WriteMode mode = WriteMode.ADD;

    UploadBuilder(DbxRawClientV2 client, String path) {
        this.client = client;
        this.path = path;
    }

    public UploadBuilder withMode(WriteMode mode) {
        this.mode = mode;
        return this;
    }

    public FileMetadata uploadAndFinish(InputStream in) throws DbxException, IOException {
        byte[] content = in.readAllBytes();
        File root = client.filesRoot();
        File file = DbxUserFilesRequests.resolve(root, path);
        if (file.isDirectory()) {
            // Conflicts come back as a plain DbxException with the tag in its message, whereas the
            // SDK throws UploadErrorException.
            throw new DbxException("path/conflict/folder: " + path);
        }
        if (file.exists() && mode != WriteMode.OVERWRITE) {
            throw new DbxException("path/conflict/file: " + path);
        }
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new DbxException("path/conflict/file: a parent of " + path + " is a file");
        }
        Files.write(file.toPath(), content);
        return (FileMetadata) DbxUserFilesRequests.metadata(root, file);
    }
}
