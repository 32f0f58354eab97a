/*
 * Stand-in for the Dropbox SDK's DbxDownloader: a started download, whose content download()
 * copies (see v2.files.DbxUserFilesRequests).
 */
package com.dropbox.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbxDownloader<R> {
    private final R result;
    private final InputStream body;

    public DbxDownloader(R result, InputStream body) {
        this.result = result;
        this.body = body;
    }

    /** Copies the content to out (left open) and gives the file's metadata. */
    public R download(OutputStream out) throws DbxException, IOException {
        try (InputStream in = body) {
            in.transferTo(out);
        }
        return result;
    }
}
