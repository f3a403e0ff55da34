/*
 * Chat screen contract: init sets both parties, run loads, refreash pulls history, sendMessage
 * sends, and polling lasts until onDestroy.
 */
package cn.belvitia.presenter.action.CommuniAction;

public interface ChatPresenter {

    void run();

    void onDestroy();

    void init(Object user, Object other);

    void refreash();

    void getAllReadedMsg();

    void getAllUnReadedMsg();

    void getAllSendReadedMsg();

    void getAllSendUnReadedMsg();

    void sendMessage(String content);

    void getSendInstanceMsg();

    void refreshEntity();

    void startTimeTask();

}
