/*
 * Drives one conversation between the current user and one contact, using web-service requests and
 * the DB_MESSAGE table. init fixes both parties, prepares the in-memory batch list and the pool
 * model, and records lastSent; every other call relies on that state. A fetch of received messages
 * with read set to 0 sends one mark-as-read request per message and finishes only when the last
 * reply counts a counter down to zero. The normal path then saves to the database, while the
 * instance path replaces instanceList in memory. readSendInstanceMessage compares the newest
 * stored outgoing message with lastSent to spot a new one.
 */
package cn.belvitia.model.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.entity.net.MessagesEntity;
import cn.belvitia.model.utils.EntityOperateTools;
import cn.belvitia.model.utils.GsonJson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChatModelImpl implements ChatModel {
    Context context;
    DbManager db;
    DB_USER user;
    /**
     * The contact on the other side; its id is the peer in every request and query.
     */
    ContactsEntity.ContactBean other;
    /**
     * Shares this class's DbManager and serves the history reads in getHistroyMessage.
     */
    MsgPoolModel msgPoolModel;
    /**
     * marksLeft and instanceMarksLeft count the mark-as-read requests still pending for a batch; being
     * shared fields, they allow one batch of each kind at a time.
     */
    int marksLeft = 0;
    int instanceMarksLeft = 0;
    /**
     * Created once in init and after that only cleared and refilled, so a reference handed out by
     * readInstanceMessages stays current.
     */
    List<DB_MESSAGE> instanceList;
    DB_MESSAGE lastSent;

    public ChatModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context = context;
        db = x.getDb(daoConfig);
        // The pool model gets the same DbManager instance, so both work on one database.
        msgPoolModel = new MsgPoolModelImpl(context, db);
    }

    @Override
    public void init(Object user, Object other) {
        // The casts throw ClassCastException unless user is a DB_USER and other a
        // ContactsEntity.ContactBean.
        this.other = (ContactsEntity.ContactBean) other;
        this.user = (DB_USER) user;
        instanceList = new ArrayList<>();
        // Runs after both fields are assigned, so the pool model gets the cast values.
        msgPoolModel.init(this.user, this.other);
        try {
            // lastSent holds the newest message the current user had sent when init ran, taken by
            // descending id.
            lastSent = db.selector(DB_MESSAGE.class).where("useridfrom", "=", this.user.getId())
                    .orderBy("id", true).findFirst();
        } catch (DbException e) {
            // On a database error lastSent stays null, and readSendInstanceMessage then reports
            // any stored outgoing message as new.
            e.printStackTrace();
        }
    }

    @Override
    public void getHistroyMessage(int sendFrom, int readFrom, MyListener.BaseListener listener) {
        // History is served by the pool model; the two offsets are passed through unchanged.
        msgPoolModel.getMsgs(sendFrom, readFrom, listener);
    }

    @Override
    public void getReceiveMessage(int read, int num, MyListener.BaseListener listener) {
        // Requests up to num messages from the contact to the current user, newest first from
        // offset 0. read is sent as given, and a value of 0 later makes saveReceiveMessage mark
        // each result as read before saving.
        RequestParams params = new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", "core_message_get_messages");
        params.addBodyParameter("useridto", String.valueOf(user.getId()));//当前用户ID
        params.addBodyParameter("useridfrom", String.valueOf(other.getId()));//目标ID
        params.addBodyParameter("type", "conversations");
        params.addBodyParameter("read", String.valueOf(read));//是否已读
        params.addBodyParameter("newestfirst", "1");
        params.addBodyParameter("limitfrom", "0");
        params.addBodyParameter("limitnum", String.valueOf(num));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                saveReceiveMessage(read, result, listener);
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
    public void getSendMessage(int read, int num, MyListener.BaseListener listener) {
        // Mirror of getReceiveMessage with the two ids swapped, fetching what the current user
        // sent to the contact; saveSendMesssage stores the reply without marking anything,
        // whatever read is.
        RequestParams params = new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", "core_message_get_messages");
        params.addBodyParameter("useridto", String.valueOf(other.getId()));//目标ID
        params.addBodyParameter("useridfrom", String.valueOf(user.getId()));//当前用户ID
        params.addBodyParameter("type", "conversations");
        params.addBodyParameter("read", String.valueOf(read));
        params.addBodyParameter("newestfirst", "1");
        params.addBodyParameter("limitfrom", "0");
        params.addBodyParameter("limitnum", String.valueOf(num));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                saveSendMesssage(read, result, listener);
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
    public void markMessage(int msgid, MyListener.BaseListener listener) {
        RequestParams params = new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", "core_message_mark_message_read");
        params.addBodyParameter("messageid", String.valueOf(msgid));
        // timeread is in whole seconds, so 12,345,678 ms becomes 12345.
        params.addBodyParameter("timeread", Long.valueOf(System.currentTimeMillis() / 1000).toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed mark also reports success, so the countdowns in saveReceiveMessage and
                // saveInstanceMsgPool still reach zero and their listener fires even when some
                // marks fail.
                listener.onSuccess();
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
    public void saveReceiveMessage(int read, String data, MyListener.BaseListener listener) {
        List<DB_MESSAGE> list = new ArrayList<>();
        // The parsed messages are DB_MESSAGE objects, so they go to the table as they are, with no
        // mapping step.
        list.addAll(GsonJson.parseJson(data, MessagesEntity.class).getMessages());
        if (read == 0 && !list.isEmpty()) {
            // For example, 3 messages set marksLeft to 3, and the third reply brings it to 0 and
            // triggers one save and one onSuccess.
            marksLeft = list.size();
            for (int i = 0; i < list.size(); i++) {
                // All mark requests are sent at once; each reply's listener shares list, marksLeft
                // and the caller's listener.
                markMessage(list.get(i).getId(), new MyListener.BaseListener() {
                    @Override
                    public void onSuccess() {
                        marksLeft--;
                        if (marksLeft == 0) {
                            try {
                                // Saving waits for the last reply, so nothing from this batch is
                                // stored before every mark has answered; a database error is
                                // printed and onSuccess still follows.
                                db.saveOrUpdate(list);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } else {
            try {
                // Fetches of already-read messages, and empty replies, are saved at once; an empty
                // list is still passed to saveOrUpdate and onSuccess is still called.
                db.saveOrUpdate(list);
            } catch (DbException e) {
                e.printStackTrace();
            }
            listener.onSuccess();
        }
    }

    @Override
    public void saveSendMesssage(int read, String data, MyListener.BaseListener listener) {
        List<DB_MESSAGE> list = new ArrayList<>();
        // There are no mark requests here: the reply is saved as it is, and onSuccess follows even
        // after a database error.
        list.addAll(GsonJson.parseJson(data, MessagesEntity.class).getMessages());
        try {
            db.saveOrUpdate(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
        listener.onSuccess();
    }

    @Override
    public void sendMessage(String message, MyListener.BaseListener listener) {
        // Sends one plain message to the contact as the first entry of the messages array, with
        // textformat 1. Nothing is written locally, so the message shows up in
        // readSendInstanceMessage only once a fetch such as getSendMessage has saved it.
        RequestParams params = new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", "core_message_send_instant_messages");
        params.addBodyParameter("messages[0][touserid]", String.valueOf(other.getId()));
        params.addBodyParameter("messages[0][text]", message);
        params.addBodyParameter("messages[0][textformat]", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                listener.onSuccess();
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

    /**
     * 读取聊天内容池
     */
    @Override
    public List<DB_MESSAGE> readMessagesPool() {
        // Collects both directions of the conversation with two queries, contact-to-user then
        // user-to-contact, and leaves the final order to sortMessageEntity; a database error
        // yields whatever the queries had added so far.
        List<DB_MESSAGE> list = new ArrayList<>();
        try {
            list.addAll(db.selector(DB_MESSAGE.class)
                    .where("useridfrom", "=", other.getId())
                    .and("useridto", "=", user.getId())
                    .findAll());
            list.addAll(db.selector(DB_MESSAGE.class)
                    .where("useridfrom", "=", user.getId())
                    .and("useridto", "=", other.getId())
                    .findAll());
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new EntityOperateTools().sortMessageEntity(list);
    }

    @Override
    public List<DB_MESSAGE> readSendInstanceMessage() {
        // Looks at the single newest message the current user sent to anyone, not only to this
        // contact, and compares it with lastSent.
        List<DB_MESSAGE> message = new ArrayList<>();
        try {
            message = db.selector(DB_MESSAGE.class).where("useridfrom", "=", user.getId()).orderBy("id", true).limit(1).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Nothing new since init: no sent message, or the newest is still lastSent (same Moodle id).
        if (message == null || message.isEmpty() || (lastSent != null && message.get(0).getId() == lastSent.getId())) {
            // Returning null rather than an empty list covers both the no-message case and the
            // nothing-new case.
            message = null;
        }
        return message;
    }

    @Override
    public void getReceiveMsgs(int read, int num, MyListener.BaseListener listener) {
        // Same request as getReceiveMessage, but the reply goes to the in-memory batch instead of
        // the database.
        RequestParams params = new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", "core_message_get_messages");
        params.addBodyParameter("useridto", String.valueOf(user.getId()));//当前用户ID
        params.addBodyParameter("useridfrom", String.valueOf(other.getId()));//目标ID
        params.addBodyParameter("type", "conversations");
        params.addBodyParameter("read", String.valueOf(read));//是否已读
        params.addBodyParameter("newestfirst", "1");
        params.addBodyParameter("limitfrom", "0");
        params.addBodyParameter("limitnum", String.valueOf(num));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // read is passed on as type, so 0 again triggers marking.
                saveInstanceMsgPool(read, result, listener);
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
    public void saveInstanceMsgPool(int type, String data, MyListener.BaseListener listener) {
        // Nothing here touches the database; the batch lives only in instanceList until the next
        // fill.
        List<DB_MESSAGE> list = new ArrayList<>();
        list.addAll(GsonJson.parseJson(data, MessagesEntity.class).getMessages());
        if (type == 0 && !list.isEmpty()) {
            // For example, 2 messages set instanceMarksLeft to 2, and instanceList is refilled only
            // after both marks reply.
            instanceMarksLeft = list.size();
            for (int i = 0; i < list.size(); i++) {
                markMessage(list.get(i).getId(), new MyListener.BaseListener() {
                    @Override
                    public void onSuccess() {
                        instanceMarksLeft--;
                        if (instanceMarksLeft == 0) {
                            // The batch replaces the previous one instead of being appended, so
                            // readInstanceMessages shows only the latest fetch.
                            instanceList.clear();
                            instanceList.addAll(list);
                            listener.onSuccess();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        } else {
            // Read or empty replies replace the batch at once, and an empty reply clears it.
            instanceList.clear();
            instanceList.addAll(list);
            listener.onSuccess();
        }
    }

    @Override
    public List<DB_MESSAGE> readInstanceMessages() {
        // Returns the live list itself, not a copy, so it changes when a later fetch refills it.
        return instanceList;
    }

}
