/*
 * Loads one page of up to ten messages between the user and one contact by walking two streams,
 * one message per request: messages the user sent (getSendMsg) and messages received from the
 * contact (getReadMsg), each newest first from its own offset. Each reply goes to its parse
 * method, which either closes that stream when it comes back empty, or keeps the message and
 * advances the offset, or ends the page once an eleventh message arrives. Control passes between
 * the streams through time and openStreams, and each path that finishes saves msgList and calls
 * onSuccess. A request error calls onError and stops the chain without saving.
 */
package cn.belvitia.model.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.entity.net.MessagesEntity;
import cn.belvitia.model.utils.GsonJson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MsgPoolModelImpl implements MsgPoolModel {
    Context context;
    DbManager db;
    DB_USER user;
    ContactsEntity.ContactBean other;
    /**
     * Oldest creation time seen so far while both streams were open, in seconds. getMsgs does not
     * reset it, so it carries over between calls on the same instance.
     */
    long time=System.currentTimeMillis()/1000;
    /**
     * Offsets sent as limitfrom for each stream; getMsgs seeds them and each kept message advances
     * its own stream's offset by one.
     */
    int sendFrom;
    int readFrom;
    /**
     * Messages of the current page in arrival order; cleared by getMsgs and kept to at most ten.
     */
    List<DB_MESSAGE> msgList;
    /**
     * Streams not yet exhausted: 2 while both still return messages, 1 after one runs dry, 0 when
     * the page is complete.
     */
    int openStreams=2;

    public MsgPoolModelImpl(Context context,DbManager db) {
        this.context=context;
        this.db=db;
    }

    @Override
    //初始化模型层需要用的数据
    public void init(Object user, Object other) {
        this.user= (DB_USER) user;
        this.other= (ContactsEntity.ContactBean) other;
        // msgList is created only here, so init must come before getMsgs.
        msgList=new ArrayList<>();
    }

    @Override
    //开始获取消息调用这个方法
    public void getMsgs(int sendStart, int readStart, MyListener.BaseListener listener) {
        this.sendFrom=sendStart;
        this.readFrom=readStart;
        msgList.clear();
        // Both streams reopen for the new page, and fetching always starts with the sent stream.
        openStreams=2;
        getSendMsg(sendFrom,listener);
    }

    @Override
    //获取已发送消息
    public void getSendMsg(int from, MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",user.getToken());
        params.addBodyParameter("wsfunction","core_message_get_messages");
        // Messages from the user to the contact, already read, one per request starting at offset
        // from.
        params.addBodyParameter("useridto",String.valueOf(other.getId()));
        params.addBodyParameter("useridfrom",String.valueOf(user.getId()));
        params.addBodyParameter("type","conversations");
        params.addBodyParameter("read","1");
        params.addBodyParameter("newestfirst","1");
        params.addBodyParameter("limitfrom",String.valueOf(from));
        params.addBodyParameter("limitnum","1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseSendMsg(result,listener);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any failure ends the chain here and msgList is not saved.
                listener.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    //解析已发送消息的数据
    public void parseSendMsg(String data, MyListener.BaseListener listener) {
        MessagesEntity entity=GsonJson.parseJson(data,MessagesEntity.class);
        // Empty reply: this stream is exhausted. If the other one is too, the page is saved and
        // reported; otherwise fetching switches to the received stream at readFrom.
        if(entity.getMessages().size()==0) {
           openStreams--;
            if(openStreams==0) {
                saveMsgs();
                listener.onSuccess();
            } else {
                getReadMsg(readFrom,listener);
            }
        } else {
            DB_MESSAGE message=entity.getMessages().get(0);
            msgList.add(message);
            // An eleventh message means ten are already held; remove(10) drops it, its offset is
            // not advanced, and the page of ten is saved.
            if(msgList.size()==11) {
                msgList.remove(10);
                saveMsgs();
                listener.onSuccess();
            } else {
                sendFrom++;
                // While the received stream is still open (openStreams 2), a message older than every
                // earlier one becomes the new oldest time and hands reading to it. Otherwise the
                // sent stream goes on.
                if(message.getTimecreated()<time&&openStreams==2) {
                    // Example: with time at its start value, a sent message created at 1000 sets
                    // time to 1000 and switches to received; a received one at 1200 then stays on
                    // the received stream, while one at 900 sets time to 900 and switches back.
                    time=message.getTimecreated();
                    getReadMsg(readFrom,listener);
                } else {
                    getSendMsg(sendFrom,listener);
                }
            }
        }
    }

    @Override
    public void getReadMsg(int from, MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",user.getToken());
        params.addBodyParameter("wsfunction","core_message_get_messages");
        // Messages from the contact to the user, already read, one per request starting at offset
        // from.
        params.addBodyParameter("useridto",String.valueOf(user.getId()));
        params.addBodyParameter("useridfrom",String.valueOf(other.getId()));
        params.addBodyParameter("type","conversations");
        params.addBodyParameter("read","1");
        params.addBodyParameter("newestfirst","1");
        params.addBodyParameter("limitfrom",String.valueOf(from));
        params.addBodyParameter("limitnum","1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                parseReadMsg(result,listener);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    //解析已读消息
    public void parseReadMsg(String data, MyListener.BaseListener listener) {
        MessagesEntity entity=GsonJson.parseJson(data,MessagesEntity.class);
        // Mirror of parseSendMsg with the streams swapped: an empty received stream hands over to
        // the sent stream at sendFrom.
        if(entity.getMessages().size()==0) {
            openStreams--;
            if(openStreams==0) {
                saveMsgs();
               listener.onSuccess();
            } else {
                getSendMsg(sendFrom,listener);
            }
        } else {
            DB_MESSAGE message=entity.getMessages().get(0);
            msgList.add(message);
            if(msgList.size()==11) {
                msgList.remove(10);
                saveMsgs();
                listener.onSuccess();
            } else {
                readFrom++;
                // Same switch rule as in parseSendMsg, here handing control to the sent stream.
                if(message.getTimecreated()<time&&openStreams==2) {
                    time=message.getTimecreated();
                    getSendMsg(sendFrom,listener);
                } else {
                    getReadMsg(readFrom,listener);
                }
            }
        }
    }

    @Override
    public void saveMsgs() {
        try {
            // Writes the whole page in one saveOrUpdate call; a database error is only printed,
            // and the caller still calls onSuccess afterwards.
            db.saveOrUpdate(msgList);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
