/*
 * Maps one message to a row that xUtils reads and writes through the annotated fields, keyed by
 * the server's message id, so the same message read twice updates one row.
 */
package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One message of core_message_get_messages; field names are the reply's keys.
 */
@Table(name = "DB_MESSAGE")
public class DB_MESSAGE {
    /**
     * The Moodle message id, so it is not generated.
     */
    @Column(name = "id", autoGen = false, isId = true)
    private int id;

    /**
     * The id of the user who sent the message.
     */
    @Column(name = "useridfrom")
    private int useridfrom;

    /**
     * The id of the user who received the message.
     */
    @Column(name = "useridto")
    private int useridto;

    @Column(name = "text")
    private String text;

    /**
     * Seconds since 1970.
     */
    @Column(name = "timecreated")
    private long timecreated;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUseridfrom() {
        return useridfrom;
    }

    public void setUseridfrom(int useridfrom) {
        this.useridfrom = useridfrom;
    }

    public int getUseridto() {
        return useridto;
    }

    public void setUseridto(int useridto) {
        this.useridto = useridto;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * In seconds; multiply by 1000 for a millisecond timestamp.
     */
    public long getTimecreated() {
        return timecreated;
    }

    public void setTimecreated(long timecreated) {
        this.timecreated = timecreated;
    }
}
