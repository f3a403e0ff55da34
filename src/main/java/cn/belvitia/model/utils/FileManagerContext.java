/*
 * Stores and reads JSON cache strings through FileService. Each named cache is a preference map
 * whose single "data" entry holds the string.
 */
package cn.belvitia.model.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 有关存储的操作
 */

public class FileManagerContext {
    Context context;
    FileService service;

    public FileManagerContext(Context context) {
        this.context = context;
        service = new FileService(context);
    }
    //保存Gson缓存文件
    public void saveCache(String cachefile, String gson) {
        Map<String, Object> map = new HashMap<>();
        map.put("data", gson);
        service.saveSharePreference(cachefile, map);

    }


    //    读取缓存文件内容
    public String readCache(String cachefile) {
        String string;
        try {
            // Any failure while looking up or converting the entry yields "", so callers must
            // treat an empty string as no cache.
            string = service.getSharePreference(cachefile).get("data").toString();
        } catch (Exception e) {
            string = "";
            e.printStackTrace();
        }
        return string;
    }

}
