/*
 * Message list screen hooks: refresh, receive local message list entries, and report errors.
 */
package cn.belvitia.view.Communicate;

import cn.belvitia.model.entity.local.MessagesListEntity;

import java.util.List;

public interface MessageView {
 void setRefresh();
 void setMessageList(List<MessagesListEntity> messageList);
    void answerError();
}
