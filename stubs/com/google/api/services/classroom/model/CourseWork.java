/*
 * Stand-in for the Classroom CourseWork model (see Classroom): an assignment or question with its
 * title, description, maximum points, work type and state.
 */
package com.google.api.services.classroom.model;

/**
 * A plain object with chaining setters, unlike the library's CourseWork, which extends GenericJson
 * and also carries further properties of the resource, such as due dates and materials.
 */
public class CourseWork {
    private String id;
    private String courseId;
    private String title;
    private String description;
    private Double maxPoints;
    private String workType;
    private String state;

    public String getId() {
        return id;
    }

    public CourseWork setId(String id) {
        this.id = id;
        return this;
    }

    public String getCourseId() {
        return courseId;
    }

    public CourseWork setCourseId(String courseId) {
        this.courseId = courseId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CourseWork setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public CourseWork setDescription(String description) {
        this.description = description;
        return this;
    }

    public Double getMaxPoints() {
        return maxPoints;
    }

    public CourseWork setMaxPoints(Double maxPoints) {
        this.maxPoints = maxPoints;
        return this;
    }

    public String getWorkType() {
        return workType;
    }

    public CourseWork setWorkType(String workType) {
        this.workType = workType;
        return this;
    }

    public String getState() {
        return state;
    }

    public CourseWork setState(String state) {
        this.state = state;
        return this;
    }
}
