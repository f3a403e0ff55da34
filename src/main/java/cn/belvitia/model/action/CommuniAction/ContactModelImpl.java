/*
 * Fetches the current user's contacts through a web-service POST, keeps the raw JSON reply in one
 * DB_CONTACT row per user id, and parses that row on read. init must run before the other calls,
 * since it sets the user and the contact row they use. getContacts stores the reply before
 * notifying the listener, so readContacts called from onSuccess already sees it.
 */
package cn.belvitia.model.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_CONTACT;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ContactModelImpl implements ContactModel {
    Context context;
    DbManager db;
    DB_USER user;
    DB_CONTACT contact;

    public ContactModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context = context;
        db = x.getDb(daoConfig);
    }

    @Override
    public void init() {
        // The token and id come from the cached user file; the request below sends only the token.
        user = GsonJson.parseJson(new FileManagerContext(context).readCache(FileConfig.CURRENT_USER), DB_USER.class);
        try {
            contact = db.selector(DB_CONTACT.class).where("userid", "=", user.getId()).limit(1).findFirst();
            // When no row is stored yet, a new one keyed by user id is made, which saveOrUpdate in
            // saveContacts inserts on the first save.
            if (contact == null) {
                contact = new DB_CONTACT();
                contact.setUserid(user.getId());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getContacts(MyListener.BaseListener listener) {
        RequestParams params = new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", "core_message_get_contacts");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // A cached body is declined, leaving onSuccess to handle the network reply.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                saveContacts(result);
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

    @Override
    public void saveContacts(String data) {
        // The whole reply string replaces the stored one; it is not parsed or merged.
        contact.setContacts(data);
        try {
            db.saveOrUpdate(contact);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ContactsEntity readContacts() {
        DB_CONTACT temp = null;
        try {
            temp = db.selector(DB_CONTACT.class).where("userid", "=", user.getId()).limit(1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Without a row this returns an empty ContactsEntity rather than null, so callers get an
        // object even before the first fetch.
        return temp == null ? new ContactsEntity() :
                GsonJson.parseJson(temp.getContacts(), ContactsEntity.class);
    }
}
