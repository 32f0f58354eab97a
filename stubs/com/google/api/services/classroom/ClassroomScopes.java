/* Stand-in for the Classroom client's ClassroomScopes: the OAuth scopes the app asks for. */
package com.google.api.services.classroom;

/**
 * Holds only four scope constants, with the same values as the library's class, which defines
 * further Classroom scopes.
 */
public class ClassroomScopes {
    public static final String CLASSROOM_COURSES_READONLY = "https://www.googleapis.com/auth/classroom.courses.readonly";
    public static final String CLASSROOM_ANNOUNCEMENTS = "https://www.googleapis.com/auth/classroom.announcements";
    public static final String CLASSROOM_COURSEWORK_ME = "https://www.googleapis.com/auth/classroom.coursework.me";
    public static final String CLASSROOM_COURSEWORK_STUDENTS = "https://www.googleapis.com/auth/classroom.coursework.students";

    private ClassroomScopes() {
    }
}
