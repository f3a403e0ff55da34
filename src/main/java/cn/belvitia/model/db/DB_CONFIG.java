/*
 * Persists the app's settings as one xUtils table row: a Wi-Fi-only switch, autoplay, auto update,
 * and whether the default file storage path is used. Every switch starts false except filedir, so
 * a fresh row means default storage with the other options off.
 */
package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DB_CONFIG")
public class DB_CONFIG {

    /**
     * autoGen is false, so the caller must set the id before saving; the database does not
     * generate it.
     */
    @Column(name = "id", autoGen = false, isId = true)
    private int id;

    @Column(name = "onlywifi")
    private boolean onlywifi=false;

    @Column(name = "autoplay")
    private boolean autoplay=false;

    @Column(name = "autoupdate")
    private boolean autoupdate=false;//自动更新

    @Column(name = "filedir")
    private boolean filedir=true;//使用默认文件存储路径

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isOnlywifi() {
        return onlywifi;
    }

    public void setOnlywifi(boolean onlywifi) {
        this.onlywifi = onlywifi;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isAutoupdate() {
        return autoupdate;
    }

    public void setAutoupdate(boolean autoupdate) {
        this.autoupdate = autoupdate;
    }

    public boolean isFiledir() {
        return filedir;
    }

    public void setFiledir(boolean filedir) {
        this.filedir = filedir;
    }
}
