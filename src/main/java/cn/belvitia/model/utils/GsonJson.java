package cn.belvitia.model.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson解析工具
 */
public class GsonJson {

    /**
     * Gives null for null, "", "null" and text that is not JSON of that shape, so callers can treat
     * an empty cache or a failed reply as "nothing".
     */
    public static <T> T parseJson(String json, Class<T> cls) {
        try {
            return new Gson().fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives an empty list for null, "" and anything that is not a JSON array of that type, such as
     * a Moodle error object.
     */
    public static <T> List<T> parseListJson(String json, Class<T> cls) {
        List<T> list = null;
        try {
            // The element class is built into the type at run time; a TypeToken<List<T>> would
            // lose it and give maps instead of T.
            list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return list == null ? new ArrayList<T>() : list;
    }
}
