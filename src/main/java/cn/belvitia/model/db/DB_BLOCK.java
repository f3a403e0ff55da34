package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Stores each user's blocked-users reply as one text value.
 */
@Table(name = "DB_BLOCK")
public class DB_BLOCK {
    /**
     * The user id is the key, so each user has at most one row.
     */
    @Column(name = "userid", autoGen = false, isId = true)
    private int userid;

    @Column(name = "blocks")
    private String blocks;

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getUserid() {
        return userid;
    }

    public void setBlocks(String blocks) {
        this.blocks = blocks;
    }

    public String getBlocks() {
        return blocks;
    }
}
