/*
 * Maps one calendar event to a row that xUtils reads and writes through the annotated fields,
 * keyed by the event id from the reply. Times are kept in seconds, so the end of an event is
 * timestart plus timeduration.
 */
package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One calendar event of core_calendar_get_calendar_events; field names are the reply's keys.
 */
@Table(name = "DB_EVENT")
public class DB_EVENT {
    @Column(name = "id", autoGen = false, isId = true)
    private int id;

    @Column(name = "name")
    private String name;

    @Column(name = "description")
    private String description;

    /**
     * The course the event belongs to.
     */
    @Column(name = "courseid")
    private int courseid;

    /**
     * The user the event belongs to.
     */
    @Column(name = "userid")
    private int userid;

    /**
     * user, course, site, group or due.
     */
    @Column(name = "eventtype")
    private String eventtype;

    /**
     * Seconds since 1970.
     */
    @Column(name = "timestart")
    private long timestart;

    /**
     * Seconds.
     */
    @Column(name = "timeduration")
    private long timeduration;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCourseid() {
        return courseid;
    }

    public void setCourseid(int courseid) {
        this.courseid = courseid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getEventtype() {
        return eventtype;
    }

    public void setEventtype(String eventtype) {
        this.eventtype = eventtype;
    }

    /**
     * Seconds, not milliseconds; for example, a start of 1000 with a timeduration of 3600 ends at
     * 4600.
     */
    public long getTimestart() {
        return timestart;
    }

    public void setTimestart(long timestart) {
        this.timestart = timestart;
    }

    public long getTimeduration() {
        return timeduration;
    }

    public void setTimeduration(long timeduration) {
        this.timeduration = timeduration;
    }
}
