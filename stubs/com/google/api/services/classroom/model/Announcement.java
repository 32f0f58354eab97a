/* Stand-in for the Classroom Announcement model (see Classroom): an announcement's text. */
package com.google.api.services.classroom.model;

/**
 * A plain object, unlike the library's Announcement, which extends GenericJson and carries more
 * fields.
 */
public class Announcement {
    private String id;
    private String courseId;
    private String text;

    public String getId() {
        return id;
    }

    public Announcement setId(String id) {
        this.id = id;
        return this;
    }

    public String getCourseId() {
        return courseId;
    }

    public Announcement setCourseId(String courseId) {
        this.courseId = courseId;
        return this;
    }

    public String getText() {
        return text;
    }

    public Announcement setText(String text) {
        this.text = text;
        return this;
    }
}
