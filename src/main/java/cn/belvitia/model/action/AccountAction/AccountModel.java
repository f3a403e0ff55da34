package cn.belvitia.model.action.AccountAction;

import android.content.Context;

import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;

/**
 * 账户状态
 */
public class AccountModel {

    /**
     * True when the cached current user parses to a user; a guest leaves "" or "null" there.
     */
    public static boolean getUserStatus(Context context) {
        DB_USER user = GsonJson.parseJson(new FileManagerContext(context).readCache(FileConfig.CURRENT_USER), DB_USER.class);
        return user != null;
    }
}
