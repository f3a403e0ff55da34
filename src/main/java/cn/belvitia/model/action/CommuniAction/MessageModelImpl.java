/*
 * Keeps the current user's contact list and the latest message per contact in the local xUtils
 * database, filled from the LMS web service. init must run first: it reads the cached user, loads
 * that user's stored contact row (or makes a new one) and builds the contacts list that the other
 * methods loop over. getContacts stores the raw contacts JSON through saveContacts.
 * getReadedMessages re-reads that JSON into contacts and then, like getUnReadMessages and
 * getSendReadedMessages, posts one request per contact and saves each reply, with a countdown
 * field so the listener hears onSuccess once, after the last reply. readMessageList then builds
 * one list entry per contact from the saved messages.
 */
package cn.belvitia.model.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_CONTACT;
import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.local.MessagesListEntity;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.entity.net.MessagesEntity;
import cn.belvitia.model.utils.EntityOperateTools;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MessageModelImpl implements MessageModel {

    Context context;
    DbManager db;
    DB_USER user;
    DB_CONTACT contact;
    /**
     * Contact beans flattened by EntityOperateTools.getContactPool; replaced only in init and
     * getReadedMessages, and only read elsewhere.
     */
    List<ContactsEntity.ContactBean> contacts;
    /**
     * Countdowns of replies still pending for getReadedMessages, getUnReadMessages and
     * getSendReadedMessages; each starts at contacts.size() and drops by one per reply, success or
     * error.
     */
    int readedsize=0;
    int unreadsize=0;
    int sendreadedsize=0;

    public MessageModelImpl(Context context,DbManager.DaoConfig daoConfig) {
        this.context=context;
       // Database handle from xUtils for the given config; every read and write in this class goes
       // through it.
       db=x.getDb(daoConfig);
    }

    @Override
    //执行解析当前用户对象,联系人数据库操作
    public void init() {
        contacts=new ArrayList<>();
        // The user comes from the cached JSON under FileConfig.CURRENT_USER; its id and token are
        // used by every later request and query, so init must run before any other method.
        user= GsonJson.parseJson(new FileManagerContext(context).readCache(FileConfig.CURRENT_USER),DB_USER.class);
        try {
            // At most one contact row per user is read; its contacts column holds the raw JSON
            // saved by saveContacts.
            contact=db.selector(DB_CONTACT.class).where("userid","=",user.getId()).limit(1).findFirst();
            if(contact!=null) {
                ContactsEntity entity=GsonJson.parseJson(contact.getContacts(),ContactsEntity.class);
                contacts.clear();
                // Clearing before addAll keeps a repeated init from doubling the list.
                contacts.addAll(new EntityOperateTools().getContactPool(entity));
            } else {
                // No stored row yet: a new one keyed by the user id is kept in memory so that
                // saveContacts later inserts it.
                contact=new DB_CONTACT();
                contact.setUserid(user.getId());
            }
        } catch (DbException e) {
            // A database error is only printed; contacts stays empty and contact keeps its
            // previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void getContacts(MyListener.BaseListener listener) {
        // Posts with the user's token; core_message_get_contacts returns the user's contacts as
        // JSON.
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",user.getToken());
        params.addBodyParameter("wsfunction","core_message_get_contacts");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false means a cached copy is not used in place of the network reply.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The raw reply is stored before the listener is told, so a following
                // getReadedMessages can parse it from contact.
                saveContacts(result);
                listener.onSuccess();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error nothing is stored and the previous contacts JSON stays in place.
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
    public void getReadedMessages(MyListener.BaseListener listener) {
        // Rebuilds contacts from the JSON last stored in contact, so the list matches what
        // getContacts saved.
        ContactsEntity entity=GsonJson.parseJson(contact.getContacts(),ContactsEntity.class);
        contacts.clear();
        contacts.addAll(new EntityOperateTools().getContactPool(entity));
        // Example: 3 contacts set readedsize to 3; the three replies bring it to 2, 1, 0 in
        // whatever order they arrive, and only the one that reaches 0 triggers onSuccess.
        readedsize=contacts.size();
        if(readedsize!=0) {
            for(int i=0;i<contacts.size();i++) {
                final ContactsEntity.ContactBean contactBean=contacts.get(i);
                RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
                params.addBodyParameter("wstoken",user.getToken());
                params.addBodyParameter("wsfunction","core_message_get_messages");
                params.addBodyParameter("useridto",String.valueOf(user.getId()));
                params.addBodyParameter("useridfrom",String.valueOf(contactBean.getId()));
                params.addBodyParameter("type","conversations");
                // read 1 with newestfirst 1, limitfrom 0 and limitnum 1 asks for the single newest
                // already-read message from this contact to the user.
                params.addBodyParameter("read","1");
                params.addBodyParameter("newestfirst","1");
                params.addBodyParameter("limitfrom","0");
                params.addBodyParameter("limitnum","1");
                x.http().post(params, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Decrementing before the save means the zero check inside
                        // saveReadedMessages already counts this reply.
                        readedsize--;
                        saveReadedMessages(result,listener);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        readedsize--;
                        // A failed request still counts down, passing an empty payload, so the
                        // countdown can still reach zero.
                        saveReadedMessages("",listener);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } else {
            // With no contacts there is nothing to fetch, and the listener gets onError instead of
            // onSuccess.
            listener.onError();
        }
    }

    @Override
    public void getUnReadMessages(MyListener.BaseListener listener) {

        // Uses contacts as left by init or getReadedMessages; the stored JSON is not parsed again
        // here.
        unreadsize=contacts.size();
        if(unreadsize!=0) {
            for(int i=0;i<contacts.size();i++) {
                final ContactsEntity.ContactBean contactBean=contacts.get(i);
                RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
                params.addBodyParameter("wstoken",user.getToken());
                params.addBodyParameter("wsfunction","core_message_get_messages");
                params.addBodyParameter("useridto",String.valueOf(user.getId()));
                params.addBodyParameter("useridfrom",String.valueOf(contactBean.getId()));
                params.addBodyParameter("type","conversations");
                // read 0 asks for the newest unread message from the contact to the user.
                params.addBodyParameter("read","0");
                params.addBodyParameter("newestfirst","1");
                params.addBodyParameter("limitfrom","0");
                params.addBodyParameter("limitnum","1");
                x.http().post(params, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                    unreadsize--;
                        saveUnReadMessages(result,listener);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        unreadsize--;
                        saveUnReadMessages("",listener);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } else {
            listener.onError();
        }
    }

    @Override
    public void getSendReadedMessages(MyListener.BaseListener listener) {
        sendreadedsize=contacts.size();
        if(sendreadedsize!=0) {
            for(int i=0;i<contacts.size();i++) {
                final ContactsEntity.ContactBean contactBean=contacts.get(i);
                RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
                params.addBodyParameter("wstoken",user.getToken());
                params.addBodyParameter("wsfunction","core_message_get_messages");
                // To and from are swapped here: the newest read message the user sent to this
                // contact.
                params.addBodyParameter("useridto",String.valueOf(contactBean.getId()));
                params.addBodyParameter("useridfrom",String.valueOf(user.getId()));
                params.addBodyParameter("type","conversations");
                params.addBodyParameter("read","1");
                params.addBodyParameter("newestfirst","1");
                params.addBodyParameter("limitfrom","0");
                params.addBodyParameter("limitnum","1");
                x.http().post(params, new Callback.CacheCallback<String>() {
                    @Override
                    public boolean onCache(String result) {
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                 sendreadedsize--;
                        saveSendReadedMessages(result,listener);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        sendreadedsize--;
                        saveSendReadedMessages("",listener);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        } else {
            listener.onError();
        }
    }

    @Override
    public void saveContacts(String data) {
        // The whole reply string overwrites the contacts column; saveOrUpdate inserts the row on
        // first save and updates it afterwards.
        contact.setContacts(data);
        try {
            db.saveOrUpdate(contact);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveReadedMessages(String data,MyListener.BaseListener listener) {
        MessagesEntity entity=GsonJson.parseJson(data,MessagesEntity.class);
        List<DB_MESSAGE> messages=new ArrayList<>();
        // If parsing yields null the loop adds nothing and an empty list is saved.
        for(int i=0;entity!=null&&i<entity.getMessages().size();i++) {
            messages.add(entity.getMessages().get(i));
        }
        try {
            db.saveBindingId(messages);
        } catch (DbException e) {
            e.printStackTrace();
        }
       // onSuccess fires only when this was the last pending reply of the batch.
       if(readedsize==0) {
           listener.onSuccess();
       }
    }

    @Override
    public void saveUnReadMessages(String data,MyListener.BaseListener listener) {
        MessagesEntity entity=GsonJson.parseJson(data,MessagesEntity.class);
        List<DB_MESSAGE> messages=new ArrayList<>();
        for(int i=0;entity!=null&&i<entity.getMessages().size();i++) {
            messages.add(entity.getMessages().get(i));
        }
        try {
            db.saveBindingId(messages);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Same countdown rule, driven by unreadsize.
        if(unreadsize==0) {
            listener.onSuccess();
        }
    }

    @Override
    public void saveSendReadedMessages(String data,MyListener.BaseListener listener) {
        MessagesEntity entity=GsonJson.parseJson(data,MessagesEntity.class);
        List<DB_MESSAGE> messages=new ArrayList<>();
        for(int i=0;entity!=null&&i<entity.getMessages().size();i++) {
            messages.add(entity.getMessages().get(i));
        }
        try {
            db.saveBindingId(messages);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Same countdown rule, driven by sendreadedsize.
        if(sendreadedsize==0) {
            listener.onSuccess();
        }
    }

    @Override
    public List<MessagesListEntity> readMessageList(){
        List<MessagesListEntity> list=new ArrayList<>();
        for(int i=0;i<contacts.size();i++) {
            MessagesListEntity entity=new MessagesListEntity();
            entity.setContactBean(contacts.get(i));
            try {
                // Picks the received message from this contact with the highest id, since the
                // descending flag is true.
                DB_MESSAGE message=db.selector(DB_MESSAGE.class).where("useridfrom","=",contacts.get(i).getId()).and("useridto","=",user.getId()).orderBy("id",true).findFirst();
                if(message!=null) {
                    entity.setMessage(message);
                    list.add(entity);
                } else {
                    // Only when nothing was received does it fall back to the user's own newest
                    // message to the contact; a newer sent message does not replace a received
                    // one.
                    DB_MESSAGE me= db.selector(DB_MESSAGE.class).where("useridfrom","=",user.getId()).and("useridto","=",contacts.get(i).getId()).orderBy("id",true).findFirst();
                    if(me!=null) {
                        entity.setMessage(me);
                        list.add(entity);
                    }
                }
            } catch (DbException e) {
                // On a query error this contact is skipped and the loop goes on.
                e.printStackTrace();
            }
        }
        return list;
    }
}
