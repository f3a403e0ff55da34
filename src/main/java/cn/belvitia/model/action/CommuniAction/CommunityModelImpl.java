/*
 * Searches the messaging service for contacts by text and keeps the latest result list in memory
 * for readSearchs. init must run first, since it loads the current user, whose token the search
 * needs, and creates the empty list.
 */
package cn.belvitia.model.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommunityModelImpl implements CommunityModel {
    Context context;
    DB_USER user;
    List<ContactsEntity.ContactBean> list;
    FileManagerContext managerContext;

    public CommunityModelImpl(Context context) {
        this.context = context;
        managerContext = new FileManagerContext(context);
    }

    @Override
    public void init() {
        // The user, and with it the token, is read from the cached user file on each init.
        user = GsonJson.parseJson(managerContext.readCache(FileConfig.CURRENT_USER), DB_USER.class);
        list = new ArrayList<>();
    }

    @Override
    public void getSearchs(MyListener.BaseListener listener, String searchtext) {
        RequestParams params = new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken", user.getToken());
        params.addBodyParameter("wsfunction", "core_message_search_contacts");
        params.addBodyParameter("searchtext", searchtext);
        // onCache returns false, so a cached body is not taken as the result.
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The field is replaced by a new list, not refilled, so a list obtained from
                // readSearchs earlier keeps the old results.
                list = GsonJson.parseListJson(result, ContactsEntity.ContactBean.class);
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
    public List<ContactsEntity.ContactBean> readSearchs() {
        // The list is empty after init until a search succeeds, and a failed search leaves the
        // previous results in place.
        return list;
    }
}
