/*
 * Presenter contract for the message list: init, run, and chained fetch steps.
 */
package cn.belvitia.presenter.action.CommuniAction;

public interface MessagePresenter {

    void init();

    void run();

    void getContacts();

    void getReadedMessages();

    void getUnReadMessages();

    void getSendReadedMessages();

}
