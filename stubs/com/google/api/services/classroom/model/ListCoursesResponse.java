/*
 * Stand-in for the Classroom ListCoursesResponse model (see Classroom): one page of courses, null
 * when there are none, and the token of the next page, null on the last.
 */
package com.google.api.services.classroom.model;

import java.util.List;

/**
 * A plain object, unlike the library's ListCoursesResponse, which extends GenericJson so its
 * fields are parsed from JSON.
 */
public class ListCoursesResponse {
    private List<Course> courses;
    private String nextPageToken;

    public List<Course> getCourses() {
        return courses;
    }

    public ListCoursesResponse setCourses(List<Course> courses) {
        this.courses = courses;
        return this;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public ListCoursesResponse setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        return this;
    }
}
