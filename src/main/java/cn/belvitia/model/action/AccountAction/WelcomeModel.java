package cn.belvitia.model.action.AccountAction;

import cn.belvitia.model.action.MyListener;

/**
 * Start-up step: gets the site token used for the course catalogue.
 */
public interface WelcomeModel {
    void getToken(MyListener.BaseListener listener);

    void onDestroy();
}
