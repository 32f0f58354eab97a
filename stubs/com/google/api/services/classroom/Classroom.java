/*
 * Stand-in for the Google Classroom client (google-api-services-classroom). Google's servers can't
 * be reached here, so the members the app calls work on a folder on this machine:
 * <stubs.cloud.dir>/classroom/ (system property stubs.cloud.dir, default target/cloud-stand-in).
 * The caller is the credential's selected account name.
 *
 * Courses: one file per course, courses/<courseId>.properties (the id is the file name, made of
 * letters, digits, '_' and '-'), for example courses/1001.properties:
 *     name=Biology 7
 *     courseState=ACTIVE
 *     teachers=teacher@example.com
 *     students=pupil1@example.com, pupil2@example.com
 * courseState defaults to ACTIVE; teachers and students are comma-separated account names.
 * courses().list() gives the courses the caller teaches or attends, in file name order, narrowed by
 * setTeacherId ("me" is the caller) and paged by setPageSize (0 or unset: all) and setPageToken.
 *
 * Posts: a teacher of the course may create them; each is stored as
 * announcements/<courseId>/<id>.properties (text) or courseWork/<courseId>/<id>.properties (title,
 * description, maxPoints, workType, state) and returned with its new numeric id.
 */
package com.google.api.services.classroom;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.classroom.model.Announcement;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

public class Classroom {
    private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]+");
    private static final Object LOCK = new Object();

    private final HttpRequestInitializer initializer;

    private Classroom(HttpRequestInitializer initializer) {
        this.initializer = initializer;
    }

    public Courses courses() {
        return new Courses();
    }

    public static class Builder {
        private final HttpRequestInitializer initializer;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            // transport and jsonFactory are dropped in this stub, since no request goes over HTTP.
            this.initializer = initializer;
        }

        public Builder setApplicationName(String applicationName) {
            // This stub drops the name, while the library adds it to the User-Agent header of its
            // requests.
            return this;
        }

        public Classroom build() {
            return new Classroom(initializer);
        }
    }

    public class Courses {
        public List list() {
            return new List();
        }

        public Announcements announcements() {
            return new Announcements();
        }

        public CourseWork courseWork() {
            return new CourseWork();
        }

        public class List {
            private Integer pageSize;
            private String pageToken;
            private String teacherId;

            public List setPageSize(Integer pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public List setPageToken(String pageToken) {
                this.pageToken = pageToken;
                return this;
            }

            public List setTeacherId(String teacherId) {
                this.teacherId = teacherId;
                return this;
            }

            public ListCoursesResponse execute() throws IOException {
                String caller = caller();
                String teacher = teacherId == null ? null
                        : teacherId.equals("me") ? caller : teacherId.toLowerCase(Locale.ROOT);
                java.util.List<Course> visible = new ArrayList<>();
                synchronized (LOCK) {
                    String[] names = new java.io.File(folder(), "courses").list();
                    if (names != null) {
                        Arrays.sort(names);
                        for (String name : names) {
                            String id = name.endsWith(".properties")
                                    ? name.substring(0, name.length() - ".properties".length()) : null;
                            Properties course = loadCourse(id);
                            if (course == null) {
                                continue;
                            }
                            Set<String> teachers = members(course, "teachers");
                            boolean member = teachers.contains(caller) || members(course, "students").contains(caller);
                            if (member && (teacher == null || teachers.contains(teacher))) {
                                visible.add(new Course()
                                        .setId(id)
                                        .setName(course.getProperty("name"))
                                        .setCourseState(course.getProperty("courseState", "ACTIVE")));
                            }
                        }
                    }
                }

                int from = 0;
                if (pageToken != null) {
                    try {
                        from = Integer.parseInt(pageToken);
                    } catch (NumberFormatException e) {
                        from = -1;
                    }
                    if (from < 0 || from > visible.size()) {
                        // Errors here are plain IOExceptions whose message starts with the HTTP
                        // status, whereas the library throws GoogleJsonResponseException, whose
                        // getStatusCode() gives that status.
                        throw new IOException("400 Invalid page token: " + pageToken);
                    }
                }
                // Zero or unset returns every course here, whereas the service may cap the page
                // and set nextPageToken; with five courses, pageSize 2 and token "2", this gives
                // courses 2 and 3 and the next token "4".
                int to = pageSize == null || pageSize <= 0 ? visible.size() : Math.min(visible.size(), from + pageSize);
                ListCoursesResponse response = new ListCoursesResponse();
                if (to > from) {
                    response.setCourses(new ArrayList<>(visible.subList(from, to)));
                }
                if (to < visible.size()) {
                    // Tokens here are the index of the next course, so after a first page of two
                    // the token is "2"; the service's tokens are opaque.
                    response.setNextPageToken(String.valueOf(to));
                }
                return response;
            }
        }

        public class Announcements {
            public Create create(String courseId, Announcement content) {
                return new Create(courseId, content);
            }

            public class Create {
                private final String courseId;
                private final Announcement content;

                Create(String courseId, Announcement content) {
                    this.courseId = courseId;
                    this.content = content;
                }

                public Announcement execute() throws IOException {
                    Properties post = new Properties();
                    put(post, "text", content.getText());
                    String id = store(courseId, "announcements", post);
                    return new Announcement().setId(id).setCourseId(courseId).setText(content.getText());
                }
            }
        }

        public class CourseWork {
            public Create create(String courseId, com.google.api.services.classroom.model.CourseWork content) {
                return new Create(courseId, content);
            }

            public class Create {
                private final String courseId;
                private final com.google.api.services.classroom.model.CourseWork content;

                Create(String courseId, com.google.api.services.classroom.model.CourseWork content) {
                    this.courseId = courseId;
                    this.content = content;
                }

                public com.google.api.services.classroom.model.CourseWork execute() throws IOException {
                    if (content.getTitle() == null || content.getTitle().isEmpty()) {
                        throw new IOException("400 Course work needs a title");
                    }
                    if (content.getWorkType() == null) {
                        throw new IOException("400 Course work needs a work type");
                    }
                    Properties post = new Properties();
                    put(post, "title", content.getTitle());
                    put(post, "description", content.getDescription());
                    put(post, "maxPoints", content.getMaxPoints() == null ? null : content.getMaxPoints().toString());
                    put(post, "workType", content.getWorkType());
                    put(post, "state", content.getState());
                    String id = store(courseId, "courseWork", post);
                    return new com.google.api.services.classroom.model.CourseWork()
                            .setId(id)
                            .setCourseId(courseId)
                            .setTitle(content.getTitle())
                            .setDescription(content.getDescription())
                            .setMaxPoints(content.getMaxPoints())
                            .setWorkType(content.getWorkType())
                            .setState(content.getState());
                }
            }
        }
    }

    /** The caller's account name, lower case. */
    private String caller() throws IOException {
        String account = initializer instanceof GoogleAccountCredential
                ? ((GoogleAccountCredential) initializer).getSelectedAccountName() : null;
        if (account == null) {
            throw new IOException("401 No Google account selected");
        }
        return account.toLowerCase(Locale.ROOT);
    }

    private static java.io.File folder() {
        return new java.io.File(System.getProperty("stubs.cloud.dir", "target/cloud-stand-in"), "classroom");
    }

    /** The course file with this id, or null when there is none. */
    private static Properties loadCourse(String id) throws IOException {
        java.io.File file = new java.io.File(folder(), "courses/" + id + ".properties");
        // Ids with other characters, such as the service's d: and p: course aliases, count as no
        // course here, so store answers 404 and list skips them.
        if (id == null || !ID.matcher(id).matches() || !file.isFile()) {
            return null;
        }
        Properties course = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            course.load(reader);
        }
        return course;
    }

    private static Set<String> members(Properties course, String key) {
        Set<String> members = new HashSet<>();
        for (String member : course.getProperty(key, "").split(",")) {
            if (!member.trim().isEmpty()) {
                members.add(member.trim().toLowerCase(Locale.ROOT));
            }
        }
        return members;
    }

    private static void put(Properties properties, String key, String value) {
        if (value != null) {
            properties.setProperty(key, value);
        }
    }

    /** Stores a post under kind/<courseId>/ when the caller teaches the course; gives its new id. */
    private String store(String courseId, String kind, Properties post) throws IOException {
        String caller = caller();
        synchronized (LOCK) {
            Properties course = loadCourse(courseId);
            if (course == null) {
                throw new IOException("404 Course not found: " + courseId);
            }
            if (!members(course, "teachers").contains(caller)) {
                throw new IOException("403 The caller does not have permission");
            }
            java.io.File dir = new java.io.File(folder(), kind + "/" + courseId);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            String id;
            java.io.File file;
            do {
                id = String.valueOf(ThreadLocalRandom.current().nextLong(100000000000L, 1000000000000L));
                file = new java.io.File(dir, id + ".properties");
            } while (file.exists());
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                post.store(writer, null);
            }
            return id;
        }
    }
}
