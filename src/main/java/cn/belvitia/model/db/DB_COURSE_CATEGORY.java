/*
 * Maps one course category to a row that xUtils reads and writes through the annotated fields. The
 * category id is the key, so the table holds one row for each category. The fields come from the
 * reply, except iconurl, which is filled in on the device.
 */
package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One course category of core_course_get_categories; field names are the reply's keys.
 */
@Table(name = "DB_COURSE_CATEGORY")
public class DB_COURSE_CATEGORY {
    /**
     * Not generated: the server's id is used, so saving the same category again targets the same
     * row.
     */
    @Column(name = "id", autoGen = false, isId = true)
    private int id;

    @Column(name = "name")
    private String name;

    /**
     * Text, not a number; the open-course category has "-1".
     */
    @Column(name = "idnumber")
    private String idnumber;

    @Column(name = "description")
    private String description;

    /**
     * The number of courses in the category, as given by the reply.
     */
    @Column(name = "coursecount")
    private int coursecount;

    /**
     * Kept as the reply's int rather than as a boolean.
     */
    @Column(name = "visible")
    private int visible;

    /**
     * Local only: the first image of the description, set by addCategoryIcon.
     */
    @Column(name = "iconurl")
    private String iconurl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCoursecount() {
        return coursecount;
    }

    public void setCoursecount(int coursecount) {
        this.coursecount = coursecount;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }
}
