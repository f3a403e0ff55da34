/*
 * Fetches the current user's blocked-user list through a web-service POST, stores the raw JSON
 * reply in one DB_BLOCK row per user id, and parses that row on read. init must run first, because
 * it loads the user from the cached user file and finds or creates the row, and every later call
 * reads the user and block fields it sets. getBlocks hands its reply to saveBlocks before
 * notifying the listener, so readBlocks called from onSuccess already sees the new data.
 */
package cn.belvitia.model.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_BLOCK;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.net.BlocksEntity;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BlockModelImpl implements BlockModel {
    Context context;
    DbManager db;
    DB_BLOCK block;
    DB_USER user;

    public BlockModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context = context;
        db = x.getDb(daoConfig);
    }

    @Override
    public void init() {
        // The user comes from the cached user file, not the database; its id and token drive every
        // query and request below.
        user = GsonJson.parseJson(new FileManagerContext(context).readCache(FileConfig.CURRENT_USER), DB_USER.class);
        try {
            block = db.selector(DB_BLOCK.class).where("userid", "=", user.getId()).limit(1).findFirst();
            // On this user's first run a new, unsaved row keyed by user id is made, so
            // saveOrUpdate in saveBlocks inserts it instead of updating.
            if (block == null) {
                block = new DB_BLOCK();
                block.setUserid(user.getId());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getBlocks(MyListener.BaseListener listener) {
        RequestParams params = new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", "core_message_get_blocked_users");
        params.addBodyParameter("userid", String.valueOf(user.getId()));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Declining the cached body leaves onSuccess to handle the network reply.
                return false;
            }

            @Override
            public void onSuccess(String result) {
                saveBlocks(result);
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
    public void saveBlocks(String data) {
        block.setBlocks(data);
        try {
            db.saveOrUpdate(block);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<BlocksEntity.UsersBean> readBlocks() {
        DB_BLOCK temp = null;
        try {
            temp = db.selector(DB_BLOCK.class).where("userid", "=", user.getId()).limit(1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Reads the row again rather than using the block field; with no row stored yet the result
        // is null, not an empty list.
        return temp != null ? GsonJson.parseJson(temp.getBlocks(), BlocksEntity.class).getUsers() : null;
    }
}
