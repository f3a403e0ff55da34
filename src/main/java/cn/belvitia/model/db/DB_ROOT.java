package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The site token used for the course catalogue; one row, written by WelcomeModelImpl.
 */
@Table(name = "DB_ROOT")
public class DB_ROOT {
    @Column(name = "id", autoGen = false, isId = true)
    private int id;

    @Column(name = "token")
    private String token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
