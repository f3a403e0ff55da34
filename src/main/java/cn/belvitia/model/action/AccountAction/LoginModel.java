package cn.belvitia.model.action.AccountAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_USER;

/**
 * Login in three steps: token, user info, enrolled courses. login must run first.
 */
public interface LoginModel {
    void login(DB_USER user, MyListener.BaseListener listener);

    void getUserInfo(MyListener.BaseListener listener);

    void getCourses(MyListener.BaseListener listener);

    void onDestroy();
}
