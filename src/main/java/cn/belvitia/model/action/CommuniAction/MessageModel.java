/*
 * Contract for the message overview: fetching unread, read and sent-read messages plus contacts,
 * each fetch paired with a save method that receives the raw reply string, and readMessageList
 * returning MessagesListEntity items. init comes before the other calls.
 */
package cn.belvitia.model.action.CommuniAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.entity.local.MessagesListEntity;

import java.util.List;

public interface MessageModel {
    public void init();

    public void getUnReadMessages(MyListener.BaseListener listener);

    public void getReadedMessages(MyListener.BaseListener listener);

    public void getSendReadedMessages(MyListener.BaseListener listener);

    public void getContacts(MyListener.BaseListener listener);

    public void saveUnReadMessages(String str, MyListener.BaseListener listener);

    public void saveReadedMessages(String str, MyListener.BaseListener listener);

    public void saveSendReadedMessages(String str, MyListener.BaseListener listener);

    public void saveContacts(String str);

    public List<MessagesListEntity> readMessageList();
}
