/*
 * Chat screen contract: set, add or append message records, scroll to the bottom, and report load
 * errors separately from send errors.
 */
package cn.belvitia.view.Communicate;

import cn.belvitia.model.db.DB_MESSAGE;

import java.util.List;

public interface ChatView {
    void setRefresh();
    void setList(List<DB_MESSAGE> dbMessageList, int nextRun);
    void answerError();
    void scrollToFootPos();
    void addMessage(List<DB_MESSAGE> dbMessageList);
    void addList(List<DB_MESSAGE> dbMessageList);

    void answerSendError();
}
