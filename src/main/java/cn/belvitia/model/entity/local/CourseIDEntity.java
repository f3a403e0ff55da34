package cn.belvitia.model.entity.local;

/**
 * One enrolled course id, stored as {"id":N} in DB_USER_COURSES.courseids.
 */
public class CourseIDEntity {
    private int id;

    public CourseIDEntity(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
