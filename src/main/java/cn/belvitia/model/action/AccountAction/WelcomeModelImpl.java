/*
 * Gets the token of the site account whose name and password come from the app's string resources.
 * getToken posts these to the same token service and plugin that LoginModelImpl.login uses, reads
 * the token with LoginModelImpl.getString, and writes it as DB_ROOT row 1. onSuccess is called
 * only after that write succeeds, so the listener can read the new token from the database; a
 * network error, a reply without a token and a database error all end in onError, and a cancelled
 * request calls neither.
 */
package cn.belvitia.model.action.AccountAction;

import android.content.Context;

import cn.belvitia.model.R;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.SiteConfig;
import cn.belvitia.model.db.DB_ROOT;
import cn.belvitia.model.utils.GsonJson;

import com.google.gson.JsonObject;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Logs in with the site account and keeps its token as the single DB_ROOT row.
 */
public class WelcomeModelImpl implements WelcomeModel {
    Context context;
    DbManager.DaoConfig daoConfig;
    DbManager db;

    public WelcomeModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context = context;
        this.daoConfig = daoConfig;
        // Opened once at construction and used by every later getToken call.
        db = x.getDb(daoConfig);
    }

    @Override
    public void getToken(final MyListener.BaseListener listener) {
        RequestParams params = new RequestParams(SiteConfig.SITE_URL + SiteConfig.SITE_TOKEN_SERVICE);
        params.addBodyParameter("username", context.getString(R.string.site_root_name));
        params.addBodyParameter("password", context.getString(R.string.site_root_pw));
        params.addBodyParameter("service", SiteConfig.MOODLE_PLUG_IN);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A refused login answers {"error":...} without a token.
                JsonObject reply = GsonJson.parseJson(result, JsonObject.class);
                String token = reply != null ? LoginModelImpl.getString(reply, "token") : null;
                if (token == null) {
                    listener.onError();
                    return;
                }
                // A fixed id, so the new token replaces the old row.
                DB_ROOT root = new DB_ROOT();
                root.setId(1);
                root.setToken(token);
                try {
                    db.saveOrUpdate(root);
                    // Success is reported only after the row is written, so a caller reading
                    // DB_ROOT right away sees the new token.
                    listener.onSuccess();
                } catch (DbException e) {
                    e.printStackTrace();
                    // A failed write is reported the same way as a refused login.
                    listener.onError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError();
            }

            // Cancelling leaves the listener without any callback.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onDestroy() {

    }
}
