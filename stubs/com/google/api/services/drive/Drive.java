/*
 * Stand-in for the Google Drive v3 client (google-api-services-drive). Google's servers can't be
 * reached here, so the members the app calls keep the "server's" items in a folder on this
 * machine: <stubs.cloud.dir>/drive/<account>/, where the system property stubs.cloud.dir defaults
 * to target/cloud-stand-in and <account> is the credential's selected account name.
 * Each item is <id>.properties (name, mimeType, parents as comma-separated ids, trashed) and, for a
 * file, <id>.content with its bytes. The top folder (My Drive) has the id "root".
 * files().list() evaluates q for real: name and mimeType (= or != 'text'), '<id>' in parents and
 * trashed (= or != true/false), joined by "and". All matches come on one page, ordered by name,
 * with no next page token.
 */
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the calls from local files instead of the Drive REST service. Every failure is a plain
 * IOException whose message begins with the HTTP status, whereas the real client throws
 * GoogleJsonResponseException carrying that status. A returned File never carries more than id,
 * name, mimeType and parents, far fewer than the real resource.
 */
public class Drive {
    private static final String FOLDER_TYPE = "application/vnd.google-apps.folder";
    private static final Set<String> DEFAULT_FIELDS = new HashSet<>(Arrays.asList("id", "name", "mimeType"));
    private static final Set<String> ALL_FIELDS = new HashSet<>(Arrays.asList("id", "name", "mimeType", "parents"));
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");
    private static final Pattern COMPARE =
            Pattern.compile("(name|mimeType|trashed)\\s*(!=|=)\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|(true|false))");
    private static final Object LOCK = new Object();

    private final HttpRequestInitializer initializer;

    private Drive(HttpRequestInitializer initializer) {
        this.initializer = initializer;
    }

    public Files files() {
        return new Files();
    }

    public static class Builder {
        private final HttpRequestInitializer initializer;

        /**
         * The transport and JSON factory are ignored here, unlike the real Builder, which sends
         * every request through them. Only the initializer is kept, because it picks the account
         * folder.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            this.initializer = initializer;
        }

        /**
         * Does nothing in this stub; the real Builder records the name and sends it in the
         * User-Agent header.
         */
        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive(initializer);
        }
    }

    public class Files {
        public List list() {
            return new List();
        }

        public Create create(File content) {
            return new Create(content, null);
        }

        public Create create(File content, AbstractInputStreamContent mediaContent) {
            return new Create(content, mediaContent);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        public class List {
            private String q;
            private String spaces;
            private String fields;
            private String pageToken;

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            public List setSpaces(String spaces) {
                this.spaces = spaces;
                return this;
            }

            public List setFields(String fields) {
                this.fields = fields;
                return this;
            }

            public List setPageToken(String pageToken) {
                this.pageToken = pageToken;
                return this;
            }

            public FileList execute() throws IOException {
                if (pageToken != null) {
                    // This store never hands out a next page token.
                    throw new IOException("400 Invalid page token: " + pageToken);
                }
                java.util.List<Predicate<Properties>> terms = parseQuery(q);
                java.util.List<Properties> matches = new ArrayList<>();
                synchronized (LOCK) {
                    java.io.File dir = folder();
                    // A spaces list without "drive", such as "appDataFolder" alone, yields no
                    // items here, whereas the real service searches the application data folder.
                    if (spaces == null || Arrays.asList(spaces.replace(" ", "").split(",")).contains("drive")) {
                        for (Properties item : loadAll(dir)) {
                            if (terms.stream().allMatch(term -> term.test(item))) {
                                matches.add(item);
                            }
                        }
                    }
                }
                matches.sort(Comparator.comparing((Properties item) -> item.getProperty("name", ""))
                        .thenComparing(item -> item.getProperty("id")));

                Set<String> itemFields = DEFAULT_FIELDS;
                if (fields != null) {
                    Map<String, String> top = parseFields(fields);
                    if (top.containsKey("*")) {
                        itemFields = ALL_FIELDS;
                    } else if (!top.containsKey("files")) {
                        return new FileList();
                    } else {
                        itemFields = top.get("files") == null ? ALL_FIELDS : select(top.get("files"));
                    }
                }
                java.util.List<File> files = new ArrayList<>();
                for (Properties item : matches) {
                    files.add(toFile(item, itemFields));
                }
                return new FileList().setFiles(files);
            }
        }

        public class Create {
            private final File content;
            private final AbstractInputStreamContent mediaContent;
            private String fields;

            Create(File content, AbstractInputStreamContent mediaContent) {
                this.content = content;
                this.mediaContent = mediaContent;
            }

            public Create setFields(String fields) {
                this.fields = fields;
                return this;
            }

            public File execute() throws IOException {
                java.util.List<String> parents = content.getParents();
                if (parents == null || parents.isEmpty()) {
                    parents = Collections.singletonList("root");
                }
                String mimeType = content.getMimeType();
                if (mimeType == null) {
                    mimeType = mediaContent != null && mediaContent.getType() != null
                            ? mediaContent.getType() : "application/octet-stream";
                }
                Properties item = new Properties();
                item.setProperty("name", content.getName() == null ? "Untitled" : content.getName());
                item.setProperty("mimeType", mimeType);
                item.setProperty("parents", String.join(",", parents));
                // New items start untrashed and nothing here ever trashes one, so a query for
                // trashed = true always comes back empty, unlike the real service, where trashed
                // items stay until deleted.
                item.setProperty("trashed", "false");

                synchronized (LOCK) {
                    java.io.File dir = folder();
                    for (String parent : parents) {
                        Properties parentItem = parent.equals("root") ? null : load(dir, parent);
                        if (!parent.equals("root")
                                && (parentItem == null || !FOLDER_TYPE.equals(parentItem.getProperty("mimeType")))) {
                            throw new IOException("404 Parent folder not found: " + parent);
                        }
                    }
                    String id = UUID.randomUUID().toString().replace("-", "");
                    if (!FOLDER_TYPE.equals(mimeType)) {
                        java.io.File data = new java.io.File(dir, id + ".content");
                        try (OutputStream out = new FileOutputStream(data)) {
                            if (mediaContent != null) {
                                try (InputStream in = mediaContent.getInputStream()) {
                                    in.transferTo(out);
                                }
                            }
                        } catch (IOException e) {
                            data.delete();
                            throw e;
                        }
                    }
                    save(dir, id, item);
                    item.setProperty("id", id);
                }
                return toFile(item, fields == null ? DEFAULT_FIELDS : select(fields));
            }
        }

        public class Get {
            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public void executeMediaAndDownloadTo(OutputStream outputStream) throws IOException {
                java.io.File data;
                synchronized (LOCK) {
                    java.io.File dir = folder();
                    if (load(dir, fileId) == null) {
                        throw new IOException("404 File not found: " + fileId);
                    }
                    data = new java.io.File(dir, fileId + ".content");
                    if (!data.isFile()) {
                        throw new IOException("403 Only files with binary content can be downloaded: " + fileId);
                    }
                }
                try (InputStream in = new FileInputStream(data)) {
                    in.transferTo(outputStream);
                }
                outputStream.flush();
            }
        }

        public class Delete {
            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            /** Deletes the item for good; a folder takes its contents with it. */
            public Void execute() throws IOException {
                synchronized (LOCK) {
                    java.io.File dir = folder();
                    if (load(dir, fileId) == null) {
                        throw new IOException("404 File not found: " + fileId);
                    }
                    remove(dir, fileId);
                }
                return null;
            }
        }
    }

    /** The folder of the credential's account. */
    private java.io.File folder() throws IOException {
        String account = initializer instanceof GoogleAccountCredential
                ? ((GoogleAccountCredential) initializer).getSelectedAccountName() : null;
        if (account == null) {
            throw new IOException("401 No Google account selected");
        }
        java.io.File dir = new java.io.File(System.getProperty("stubs.cloud.dir", "target/cloud-stand-in"),
                "drive/" + account.replaceAll("[^A-Za-z0-9@._-]", "_"));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    /** The item with this id, its id under "id", or null when there is none. */
    private static Properties load(java.io.File dir, String id) throws IOException {
        java.io.File file = new java.io.File(dir, id + ".properties");
        if (id == null || !ID.matcher(id).matches() || !file.isFile()) {
            return null;
        }
        Properties item = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            item.load(reader);
        }
        item.setProperty("id", id);
        return item;
    }

    private static java.util.List<Properties> loadAll(java.io.File dir) throws IOException {
        java.util.List<Properties> items = new ArrayList<>();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(".properties")) {
                    Properties item = load(dir, name.substring(0, name.length() - ".properties".length()));
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    private static void save(java.io.File dir, String id, Properties item) throws IOException {
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(new java.io.File(dir, id + ".properties")), StandardCharsets.UTF_8)) {
            item.store(writer, null);
        }
    }

    private static void remove(java.io.File dir, String id) throws IOException {
        for (Properties item : loadAll(dir)) {
            if (parentsOf(item).contains(id)) {
                remove(dir, item.getProperty("id"));
            }
        }
        new java.io.File(dir, id + ".content").delete();
        new java.io.File(dir, id + ".properties").delete();
    }

    private static java.util.List<String> parentsOf(Properties item) {
        return Arrays.asList(item.getProperty("parents", "").split(","));
    }

    private static File toFile(Properties item, Set<String> fields) {
        File file = new File();
        if (fields.contains("id")) {
            file.setId(item.getProperty("id"));
        }
        if (fields.contains("name")) {
            file.setName(item.getProperty("name"));
        }
        if (fields.contains("mimeType")) {
            file.setMimeType(item.getProperty("mimeType"));
        }
        if (fields.contains("parents")) {
            file.setParents(new ArrayList<>(parentsOf(item)));
        }
        return file;
    }

    /** The item fields a selection such as "id, name" or "*" asks for. */
    private static Set<String> select(String fields) {
        Set<String> names = parseFields(fields).keySet();
        return names.contains("*") ? ALL_FIELDS : names;
    }

    /** Top-level names of a fields selection with their inner selections: "nextPageToken, files(id, name)". */
    private static Map<String, String> parseFields(String fields) {
        Map<String, String> result = new HashMap<>();
        String s = fields.replaceAll("\\s", "");
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            char c = i < s.length() ? s.charAt(i) : ',';
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String part = s.substring(start, i);
                int paren = part.indexOf('(');
                if (paren < 0) {
                    result.put(part, null);
                } else {
                    result.put(part.substring(0, paren), part.substring(paren + 1, part.length() - 1));
                }
                start = i + 1;
            }
        }
        result.remove("");
        return result;
    }

    /** The terms of q, each a test on an item. */
    private static java.util.List<Predicate<Properties>> parseQuery(String q) throws IOException {
        java.util.List<Predicate<Properties>> terms = new ArrayList<>();
        if (q == null || q.trim().isEmpty()) {
            return terms;
        }
        // split at " and " outside quoted text
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < q.length(); i++) {
            char c = q.charAt(i);
            if (c == '\\' && quoted) {
                i++;
            } else if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && q.regionMatches(true, i, " and ", 0, 5)) {
                terms.add(parseTerm(q.substring(start, i).trim()));
                start = i + 5;
                i += 4;
            }
        }
        terms.add(parseTerm(q.substring(start).trim()));
        return terms;
    }

    /**
     * Only "'<id>' in parents" and name, mimeType or trashed compared with = or != are understood.
     * Anything else, such as name contains 'x', an or, not, or parentheses, is rejected with 400
     * here, though the real search syntax accepts them.
     */
    private static Predicate<Properties> parseTerm(String term) throws IOException {
        Matcher m = IN_PARENTS.matcher(term);
        if (m.matches()) {
            String parent = unescape(m.group(1));
            return item -> parentsOf(item).contains(parent);
        }
        m = COMPARE.matcher(term);
        // trashed takes true or false, name and mimeType take quoted text
        if (m.matches() && m.group(1).equals("trashed") == (m.group(4) != null)) {
            String key = m.group(1);
            String value = m.group(3) != null ? unescape(m.group(3)) : m.group(4);
            boolean equal = m.group(2).equals("=");
            String missing = key.equals("trashed") ? "false" : "";
            return item -> item.getProperty(key, missing).equals(value) == equal;
        }
        throw new IOException("400 Invalid query: " + term);
    }

    private static String unescape(String text) {
        return text.replaceAll("\\\\(.)", "$1");
    }
}
