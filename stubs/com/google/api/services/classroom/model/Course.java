/* Stand-in for the Classroom Course model (see Classroom): a course's id, name and state. */
package com.google.api.services.classroom.model;

/**
 * A plain object, unlike the library's Course, which extends GenericJson and carries more fields.
 */
public class Course {
    private String id;
    private String name;
    private String courseState;

    public String getId() {
        return id;
    }

    public Course setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Course setName(String name) {
        this.name = name;
        return this;
    }

    public String getCourseState() {
        return courseState;
    }

    public Course setCourseState(String courseState) {
        this.courseState = courseState;
        return this;
    }
}
