/*
 * Stores one course's content as an xUtils row keyed by course id: the overview and structure as
 * JSON text, a prebuilt structure HTML page, and a profile path.
 * EntityOperateTools.parseCourseContent fills the overview, structure and HTML fields from a list
 * of sections.
 */
package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DB_COURSE_CONTENT")
public class DB_COURSE_CONTENT {
    /**
     * Column names differ from field names here (courseId vs courseid, structureHtml vs
     * structurehtml), so queries must use the column names.
     */
    @Column(name = "courseId", autoGen = false, isId = true)
    private int courseid;

    @Column(name = "overView")
    private String overView;

    @Column(name = "courseStructure")
    private String courseStructure;

    @Column(name = "structureHtml")
    private String structurehtml;

    @Column(name = "profilepath")
    private String profilepath;

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public String getOverView() {
        return overView;
    }

    public void setOverView(String overView) {
        this.overView = overView;
    }

    public String getCourseStructure() {
        return courseStructure;
    }

    public void setCourseStructure(String courseStructure) {
        this.courseStructure = courseStructure;
    }

    public String getStructurehtml() {
        return structurehtml;
    }

    public void setStructurehtml(String structurehtml) {
        this.structurehtml = structurehtml;
    }

    public String getProfilepath() {
        return profilepath;
    }

    public void setProfilepath(String profilepath) {
        this.profilepath = profilepath;
    }

}
