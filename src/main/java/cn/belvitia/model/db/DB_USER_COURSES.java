package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Stores each user's enrolled course ids as one text value.
 */
@Table(name = "DB_USER_COURSES")
public class DB_USER_COURSES {
    /**
     * The user id is the key, so each user has at most one row.
     */
    @Column(name = "userid", autoGen = false, isId = true)
    private int userid;

    /**
     * Gson JSON array of CourseIDEntity.
     */
    @Column(name = "courseids")
    private String courseids;

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getCourseids() {
        return courseids;
    }

    public void setCourseids(String courseids) {
        this.courseids = courseids;
    }
}
