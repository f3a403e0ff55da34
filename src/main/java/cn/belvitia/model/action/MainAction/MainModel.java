/*
 * Contract for start-up and session state: prepare folders, find the logged-in user, record that
 * user's configuration, log out, and cache the current user.
 */
package cn.belvitia.model.action.MainAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_USER;

public interface MainModel {
    void checkData(MyListener.ReadObjectListener listener);
    void createDir();
    void saveConfig();
    void logout(MyListener.BaseListener listener);
    void saveUser(DB_USER user);
    void onDestroy();
}
