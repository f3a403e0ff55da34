/*
 * Caches one user's contact list as a single string column keyed by that user's id, so there is at
 * most one row per user.
 */
package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DB_CONTACT")
public class DB_CONTACT {
    /**
     * Set by the caller; the key is not generated.
     */
    @Column(name = "userid", autoGen = false, isId = true)
    private int userid;

    @Column(name = "contacts")
    private String contacts;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserid() {
        return userid;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getContacts() {
        return contacts;
    }
}
