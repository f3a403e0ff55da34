/*
 * Serves three kinds of storage through one Context: named SharedPreferences written as strings
 * and read back as a map, files at absolute paths read and written as UTF-8 text, and assets read
 * as UTF-8 text. File reads and writes pass IOException on to the caller. Asset reads catch it and
 * give an empty string instead. readAll is the shared read loop behind both readers.
 */
package cn.belvitia.model.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 文件读写：SharedPreferences、外部存储文件与assets
 */
public class FileService {
    Context context;

    public FileService(Context context) {
        this.context = context;
    }

    //每个值以字符串写入名为name的SharedPreferences
    public void saveSharePreference(String name, Map<String, Object> map) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.valueOf also turns a null value into text, so an Integer 5 is stored as "5"
            // and a null as "null". getSharePreference then gives back only strings for these
            // keys.
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // commit rather than apply, so a reader right after sees the new value on disk as well.
        editor.commit();
    }

    public Map<String, ?> getSharePreference(String name) {
        // getAll returns every key in that file, so a name that was never written gives an empty
        // map.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    //读取文件，文件不存在时返回""
    public String readFileSdcard(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    //写入文件(覆盖)，上级文件夹不存在时先创建
    public void saveFileSdcard(String path, String content) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // parent is null for a bare file name, hence the null check. If the folders cannot be
        // made, the FileOutputStream below throws instead.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    //读取assets文件，失败时返回""
    public String getFromAssets(String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // All bytes are gathered first and decoded once. A multibyte UTF-8 character split across
        // two 4096-byte reads therefore stays whole.
        return out.toString("UTF-8");
    }
}
