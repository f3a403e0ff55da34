/*
 * Maps one course to a row that xUtils reads and writes through the annotated fields, keyed by the
 * course id. Most fields come from core_course_get_courses. iconurl is filled in on the device,
 * and enrolledusercount comes from another reply, so one row joins data from more than one source.
 */
package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One course of core_course_get_courses; field names are the reply's keys.
 */
@Table(name = "DB_COURSE_SUMMARY")
public class DB_COURSE_SUMMARY {
    /**
     * The server's course id, not generated, so each course has exactly one row.
     */
    @Column(name = "id", autoGen = false, isId = true)
    private int id;

    @Column(name = "shortname")
    private String shortname;

    @Column(name = "fullname")
    private String fullname;

    /**
     * The id of the category this course belongs to.
     */
    @Column(name = "categoryid")
    private int categoryid;

    /**
     * The text from which addSummaryIcon takes the first image for iconurl.
     */
    @Column(name = "summary")
    private String summary;

    @Column(name = "format")
    private String format;

    /**
     * Seconds since 1970.
     */
    @Column(name = "startdate")
    private long startdate;

    /**
     * The section count as given by the reply.
     */
    @Column(name = "numsections")
    private int numsections;

    /**
     * Kept as the reply's int rather than as a boolean.
     */
    @Column(name = "visible")
    private int visible;

    /**
     * Local only: the first image of the summary, set by addSummaryIcon.
     */
    @Column(name = "iconurl")
    private String iconurl;

    /**
     * Taken from core_enrol_get_users_courses, which is the reply that carries it.
     */
    @Column(name = "enrolledusercount")
    private int enrolledusercount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * In seconds, not milliseconds: multiply by 1000 before building a java.util.Date, for example
     * 1000 becomes 1000000.
     */
    public long getStartdate() {
        return startdate;
    }

    public void setStartdate(long startdate) {
        this.startdate = startdate;
    }

    public int getNumsections() {
        return numsections;
    }

    public void setNumsections(int numsections) {
        this.numsections = numsections;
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

    public int getEnrolledusercount() {
        return enrolledusercount;
    }

    /**
     * Zero until the enrolment reply has been read for this course.
     */
    public void setEnrolledusercount(int enrolledusercount) {
        this.enrolledusercount = enrolledusercount;
    }
}
