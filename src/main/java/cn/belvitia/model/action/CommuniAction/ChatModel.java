/*
 * Contract for one conversation between the current user and one contact. It covers fetching
 * received and sent messages, marking unread ones read, sending text, and reading stored history
 * or an in-memory batch of newly received messages. init takes the two parties as Object and must
 * come before every other call, since the rest use them.
 */
package cn.belvitia.model.action.CommuniAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_MESSAGE;

import java.util.List;

public interface ChatModel {
    public void init(Object user, Object other);

    public void getHistroyMessage(int sendFrom, int readFrom, MyListener.BaseListener listener);

    public void getReceiveMessage(int read, int num, MyListener.BaseListener listener);

    public void getSendMessage(int read, int num, MyListener.BaseListener listener);

    public void markMessage(int msgid, MyListener.BaseListener listener);

    public void saveReceiveMessage(int read, String data, MyListener.BaseListener listener);

    public void saveSendMesssage(int read, String data, MyListener.BaseListener listener);

    public void sendMessage(String message, MyListener.BaseListener listener);

    public List<DB_MESSAGE> readMessagesPool();

    public List<DB_MESSAGE> readSendInstanceMessage();

    public void getReceiveMsgs(int read, int num, MyListener.BaseListener listener);

    public void saveInstanceMsgPool(int type, String data, MyListener.BaseListener listener);

    public List<DB_MESSAGE> readInstanceMessages();
}
