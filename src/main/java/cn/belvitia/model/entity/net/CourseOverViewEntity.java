/*
 * Read-only view of one course, holding its id and its count of enrolled users; neither field has
 * a setter.
 */
package cn.belvitia.model.entity.net;

/**
 * One course of core_enrol_get_users_courses.
 */
public class CourseOverViewEntity {
    private int id;
    private int enrolledusercount;

    public int getId() {
        return id;
    }

    public int getEnrolledusercount() {
        return enrolledusercount;
    }
}
