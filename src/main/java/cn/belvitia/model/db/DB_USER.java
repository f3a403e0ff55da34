/*
 * Maps a user who signed in on this device to a row that xUtils reads and writes through the
 * annotated fields. LoginModelImpl fills the object in two steps: first the token, then the
 * profile fields taken from the user record. It is saved by id, with isLogin marking the current
 * user.
 */
package cn.belvitia.model.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A user who has logged in on this device; at most one row has isLogin true.
 */
@Table(name = "DB_USER")
public class DB_USER {
    /**
     * The Moodle user id, so it is not generated.
     */
    @Column(name = "id", autoGen = false, isId = true)
    private int id;

    /**
     * Set by LoginModelImpl.login and sent as wstoken with each web service request.
     */
    @Column(name = "token")
    private String token;

    @Column(name = "username")
    private String username;

    /**
     * Read by LoginModelImpl.login and posted to the token service with the username.
     */
    @Column(name = "password")
    private String password;

    @Column(name = "fullname")
    private String fullname;

    @Column(name = "email")
    private String email;

    @Column(name = "userprofileimgurl")
    private String userprofileimgurl;

    /**
     * LoginModelImpl sets this to true on the saved user and to false on every other row.
     */
    @Column(name = "isLogin")
    private boolean isLogin;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserprofileimgurl() {
        return userprofileimgurl;
    }

    public void setUserprofileimgurl(String userprofileimgurl) {
        this.userprofileimgurl = userprofileimgurl;
    }

    /**
     * LoginModelImpl checks this to tell a second login by the current user, which only saves the
     * new token, from a first login.
     */
    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
