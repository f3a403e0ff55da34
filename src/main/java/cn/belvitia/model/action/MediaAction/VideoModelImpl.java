/*
 * Backs a video page for one course module. init loads the logged-in user and that user's settings
 * row, then derives the download URL, label and save path from the module's first content. The
 * save path is "/KMoodle/file/" under external storage plus the file name; isExist checks the same
 * place and stores the result in flag. getDownloadInfo finds the queued download by label and
 * reports only while flag is false, so isExist should run first. init must precede autoPlay,
 * downloadFile and getVideoPath, which read what it sets.
 */
package cn.belvitia.model.action.MediaAction;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_CONFIG;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.downloadUtils.DownloadInfo;
import cn.belvitia.model.downloadUtils.DownloadManager;
import cn.belvitia.model.downloadUtils.DownloadState;
import cn.belvitia.model.entity.net.CourseContentEntity;

import com.google.gson.Gson;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VideoModelImpl implements VideoModel {

    Context context;
    DB_CONFIG config;
    DB_USER user;
    DbManager db;
    CourseContentEntity.ModulesBean bean;

    String url = "";
    String type = "";

    String label = "";
    String savePath = "";

    boolean flag = false;


    public VideoModelImpl(Context context, DbManager.DaoConfig daoConfig, CourseContentEntity.ModulesBean bean) {
        this.context = context;
        db = x.getDb(daoConfig);
        this.bean = bean;
    }

    @Override
    public void init() {

        try {
            // The first row marked as logged in; its id then picks the matching settings row.
            user = db.selector(DB_USER.class).where("isLogin", "=", true).limit(1).findFirst();
            config = db.selector(DB_CONFIG.class).where("id", "=", user.getId()).limit(1).findFirst();
            Log.e("tag", new Gson().toJson(config));
        } catch (DbException e) {
            e.printStackTrace();
        }
        url = bean.getContents().get(0).getFileurl();
        // Runs from the URL's last dot, so ".../clip.mp4" gives ".mp4"; a URL without a dot makes
        // lastIndexOf return -1 and substring throw.
        type = url.substring(url.lastIndexOf("."));
        // This label is the key getDownloadInfo matches against queued downloads.
        label = bean.getName() + type;
        savePath = Environment.getExternalStorageDirectory().getAbsoluteFile().toString()
                + "/KMoodle/file/" + getLocalFileName();
    }

    /**
     * Backslashes become slashes before the last path element is taken, so "dir\clip.mp4" and
     * "dir/clip.mp4" both give "clip.mp4"; a null name yields null.
     */
    private String getLocalFileName() {
        String filename = bean.getContents().get(0).getFilename();
        if (filename == null) {
            return null;
        }
        return new File(filename.replace('\\', '/')).getName();
    }


    @Override
    public boolean autoPlay() {
        // config stays null until init finds a settings row.
        return config.isAutoplay();
    }

    @Override
    public boolean isExist() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString()
                + "/KMoodle/file/" + getLocalFileName());
        // flag follows the file, so a deleted file counts as missing again.
        flag = file.exists();
        return flag;
    }

    @Override
    public String getVideoPath() {
        return savePath;
    }

    @Override
    public String getVideoUrl() {
        // Reads the module directly instead of the url field, so it works before init.
        return bean.getContents().get(0).getFileurl();
    }

    @Override
    public String getDescription() {
        return bean.getDescription();
    }

    @Override
    public void downloadFile() {

        try {
            DownloadManager.getInstance().startDownload(url, label, savePath, true, false, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getDownloadInfo(MyListener.ReadObjectListener listener) {
        DownloadInfo result = null;
        DownloadManager manager = DownloadManager.getInstance();
        for (int i = 0; i < manager.getDownloadListCount(); i++) {
            DownloadInfo info = manager.getDownloadInfo(i);
            // When several downloads share the label, the last match wins.
            if (info.getLabel().equals(label)) {
                result = info;
            }

        }
        // Nothing is reported once the file exists; a finished download is also skipped, and
        // onError means no download with this label is queued.
        if (!flag) {
            if (result != null) {
                if (result.getState().value() != DownloadState.FINISHED.value()) {
                    listener.onSuccess(result);
                }
            } else {
                listener.onError();
            }
        }

    }

    @Override
    public void deleteFile() {
        // Removes only the local file; flag stays as it was until isExist runs again.
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
    }


}
