/*
 * Signs a user in to the site's token service and then fills in and stores that user's account.
 * login posts the username and password, then puts the returned token on the DB_USER held in the
 * user field. getUserInfo uses that token twice: first to fetch the site info for the user id,
 * then to fetch the user record, whose id, name, email and picture url are copied onto the same
 * object. saveLoginUser then writes the user to the database as the one logged-in row and to the
 * CURRENT_USER cache. Each request ends in at most one onSuccess or onError on the caller's
 * listener, and a cancelled request calls neither.
 */
package cn.belvitia.model.action.AccountAction;

import android.content.Context;

import cn.belvitia.model.action.MainAction.MyCourseModel;
import cn.belvitia.model.action.MainAction.MyCourseModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.config.SiteConfig;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * login keeps the user it is given; getUserInfo and getCourses work on that user, so login must
 * succeed first.
 */
public class LoginModelImpl implements LoginModel {
    Context context;
    DbManager.DaoConfig daoConfig;
    DbManager db;
    FileManagerContext fileManagerContext;
    /**
     * Shared by every call: login sets it, and the later steps change this same object in place,
     * so the caller's DB_USER also sees the token, id and profile fields.
     */
    DB_USER user;

    public LoginModelImpl(Context context, DbManager.DaoConfig daoConfig) {
        this.context = context;
        this.daoConfig = daoConfig;
        // Opened once here for saveLoginUser; daoConfig is kept as well so getCourses can open the
        // course model on the same database.
        db = x.getDb(daoConfig);
        fileManagerContext = new FileManagerContext(context);
    }

    @Override
    public void login(DB_USER user, final MyListener.BaseListener listener) {
        // Stored before the request is sent, so the callback and the later getUserInfo calls work
        // on this object.
        this.user = user;
        RequestParams params = new RequestParams(SiteConfig.SITE_URL + SiteConfig.SITE_TOKEN_SERVICE);
        params.addBodyParameter("username", user.getUsername());
        params.addBodyParameter("password", user.getPassword());
        params.addBodyParameter("service", SiteConfig.MOODLE_PLUG_IN);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A wrong password answers {"error":...} without a token.
                JsonObject reply = GsonJson.parseJson(result, JsonObject.class);
                // An unparsed reply is handled like a missing or JSON-null token: the login counts
                // as failed.
                String token = reply != null ? getString(reply, "token") : null;
                if (token == null) {
                    listener.onError();
                    return;
                }
                LoginModelImpl.this.user.setToken(token);
                // A first login only reports success here; the user is stored later, when
                // getUserInfo reaches saveLoginUser.
                if (LoginModelImpl.this.user.getIsLogin()) {
                    // The current user logged in again (MainActivity does so on every start): only
                    // the token changes, stored in both copies of the user.
                    saveLoginUser(listener);
                } else {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures reach the listener the same way as a refused password, so the
                // caller cannot tell them apart.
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
    public void getUserInfo(final MyListener.BaseListener listener) {
        // The site info gives the id of the token's user; the user record then gives the email.
        RequestParams params = new RequestParams(SiteConfig.SITE_URL + SiteConfig.SITE_FUNCTION_SERVICE);
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", SiteConfig.FUNCTION_GET_WEBSIE_INFO);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject reply = GsonJson.parseJson(result, JsonObject.class);
                // getString turns a numeric JSON id into text, for example 42 becomes "42", which
                // is how it is posted as values[0] in the next request.
                String userid = reply != null ? getString(reply, "userid") : null;
                if (userid == null) {
                    listener.onError();
                    return;
                }
                // The second request starts only after the first has given an id, so the listener
                // gets one result for the whole chain.
                getUserById(userid, listener);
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

    private void getUserById(String userid, final MyListener.BaseListener listener) {
        RequestParams params = new RequestParams(SiteConfig.SITE_URL + SiteConfig.SITE_FUNCTION_SERVICE);
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", SiteConfig.FUNCTION_USER_GET_USERS_BY_FIELD);
        params.addBodyParameter("field", "id");
        params.addBodyParameter("values[0]", userid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JsonArray users = GsonJson.parseJson(result, JsonArray.class);
                // An empty array means no user has that id.
                if (users == null || users.size() == 0 || !users.get(0).isJsonObject()) {
                    listener.onError();
                    return;
                }
                JsonObject info = users.get(0).getAsJsonObject();
                // This id is the DB_USER key, so the saveOrUpdate that follows inserts or replaces
                // the row with this id.
                user.setId(info.get("id").getAsInt());
                // Fields missing from the reply are stored as null.
                user.setFullname(getString(info, "fullname"));
                user.setEmail(getString(info, "email"));
                user.setUserprofileimgurl(getString(info, "profileimageurl"));
                saveLoginUser(listener);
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
     * Stores the user as the only one logged in, in the database and in the CURRENT_USER cache, so
     * the models reading either copy agree.
     */
    private void saveLoginUser(MyListener.BaseListener listener) {
        // Set before both writes, so the database row and the cache both carry isLogin true.
        user.setIsLogin(true);
        try {
            db.saveOrUpdate(user);
            // Clears the flag on every other row while leaving the current one; for example, with
            // row 5 logged in, a login by user 7 saves row 7 as true and sets row 5 to false.
            db.update(DB_USER.class, WhereBuilder.b("id", "!=", user.getId()), new KeyValue("isLogin", false));
        } catch (DbException e) {
            // On a database failure the cache is not written, so it still holds the previous user.
            e.printStackTrace();
            listener.onError();
            return;
        }
        fileManagerContext.saveCache(FileConfig.CURRENT_USER, new Gson().toJson(user));
        listener.onSuccess();
    }

    @Override
    public void getCourses(MyListener.BaseListener listener) {
        // MyCourseModelImpl reads the user just saved as logged in and stores DB_USER_COURSES and
        // the enrolled counts.
        MyCourseModel courseModel = new MyCourseModelImpl(context, daoConfig);
        courseModel.init();
        courseModel.getCourses(listener);
    }

    @Override
    public void onDestroy() {

    }

    /** The string under key, or null when it is missing or JSON null (token replies read here too). */
    static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Examples: {"token":"abc"} gives "abc", while {"token":null} and {} both give null.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
