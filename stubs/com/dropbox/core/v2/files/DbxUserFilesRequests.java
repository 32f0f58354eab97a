/*
 * Stand-in for the Dropbox SDK's files requests, working on the account's folder of the local
 * stand-in server (see v2.DbxRawClientV2): the Dropbox path /UserBackup/a.txt is the file
 * dropbox/UserBackup/a.txt there. As on Dropbox, paths match regardless of case.
 */
package com.dropbox.core.v2.files;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxRawClientV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DbxUserFilesRequests {
    private final DbxRawClientV2 client;

    public DbxUserFilesRequests(DbxRawClientV2 client) {
        this.client = client;
    }

    /** The entries of a folder ("" is the top), sorted by name. */
    public ListFolderResult listFolder(String path) throws DbxException {
        if (!path.isEmpty()) {
            checkPath(path);
        }
        File root = client.filesRoot();
        File folder = resolve(root, path);
        if (!folder.exists()) {
            // Errors here are plain DbxExceptions with the error tag in the message, whereas the
            // SDK throws ListFolderErrorException or DownloadErrorException, whose error can be
            // inspected.
            throw new DbxException("path/not_found: " + path);
        }
        if (!folder.isDirectory()) {
            throw new DbxException("path/not_folder: " + path);
        }
        File[] children = folder.listFiles();
        List<Metadata> entries = new ArrayList<>();
        if (children != null) {
            for (File child : children) {
                entries.add(metadata(root, child));
            }
        }
        // Entries come back sorted by name in this stub, while the SDK gives them in no promised
        // order.
        entries.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return new ListFolderResult(entries);
    }

    public DbxDownloader<FileMetadata> download(String path) throws DbxException {
        checkPath(path);
        File root = client.filesRoot();
        File file = resolve(root, path);
        if (file.isDirectory()) {
            throw new DbxException("path/not_file: " + path);
        }
        try {
            return new DbxDownloader<>((FileMetadata) metadata(root, file), new FileInputStream(file));
        } catch (FileNotFoundException e) {
            throw new DbxException("path/not_found: " + path);
        }
    }

    public UploadBuilder uploadBuilder(String path) {
        checkPath(path);
        return new UploadBuilder(client, path);
    }

    static void checkPath(String path) {
        // Only a leading '/' and a length of at least two are checked, so this stub rejects the
        // id: and ns: paths that the SDK accepts.
        if (!path.startsWith("/") || path.length() < 2) {
            throw new IllegalArgumentException("String 'path' does not match pattern: " + path);
        }
    }

    /** The local file for a Dropbox path, taking existing names regardless of case. */
    static File resolve(File root, String path) throws DbxException {
        File file = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            if (part.equals(".") || part.equals("..")) {
                throw new DbxException("path/malformed_path: " + path);
            }
            File next = new File(file, part);
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(part)) {
                        next = new File(file, name);
                        break;
                    }
                }
            }
            file = next;
        }
        return file;
    }

    static Metadata metadata(File root, File file) {
        String display = "/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        String lower = display.toLowerCase(Locale.ROOT);
        return file.isDirectory()
                ? new Metadata(file.getName(), lower, display)
                : new FileMetadata(file.getName(), lower, display);
    }
}
