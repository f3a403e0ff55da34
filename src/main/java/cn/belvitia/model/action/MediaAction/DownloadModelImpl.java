/*
 * Checks local paths and a per-folder config file to decide whether course files are present and
 * current, and queues downloads through the shared DownloadManager with the logged-in user's token
 * appended to each file URL. The constructor reads the current user from the file cache, so that
 * user must be cached before construction. downloadFiles pairs each path with the module content
 * at the same index and writes a time to "<chapterpath>/config" through a shared countdown.
 * isNewest later compares a server time against that saved value.
 */
package cn.belvitia.model.action.MediaAction;

import android.content.Context;

import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.downloadUtils.DownloadManager;
import cn.belvitia.model.entity.local.DownLoadConfigEntity;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.FileService;
import cn.belvitia.model.utils.GsonJson;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.ex.DbException;

public class DownloadModelImpl implements DownloadModel {

    /**
     * Token source for every download URL; parsed once in the constructor, so later changes to the
     * cached user are not seen here.
     */
    DB_USER user;
    FileService fileService;
    FileManagerContext fileManagerContext;

    public DownloadModelImpl(Context context) {
        fileService = new FileService(context);
        fileManagerContext = new FileManagerContext(context);
        user = GsonJson.parseJson(fileManagerContext.readCache(FileConfig.CURRENT_USER), DB_USER.class);
    }

    @Override
    public boolean isExist(String filePath) {
        boolean flag = false;
        File f = new File(filePath);
        if (f.exists()) {
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean isDirExist(List<String> filePaths) {

        // True when at least one path exists, not all of them; an empty list gives false.
        boolean flag = false;
        for (int i = 0; i < filePaths.size(); i++) {
            File f = new File(filePaths.get(i));
            if (f.exists()) {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public boolean isNewest(String filePath, Long time) {
        boolean flag = false;
        try {
            String json = fileService.readFileSdcard(filePath + "/config");
            DownLoadConfigEntity entity = GsonJson.parseJson(json, DownLoadConfigEntity.class);
            //时间相同则说明下载文件与云上相同，因此表明是最新版
            // Without a readable config the folder counts as not newest. A newer server time is not
            // recorded here: downloadFiles records it once the files have come down.
            if (entity != null) {
                Long local = entity.getTime();
                // A saved time later than the server's also counts as newest: server 100 against
                // saved 100 or 120 gives true, 101 against 100 gives false.
                if (time <= local) {
                    flag = true;
                }
            }
        } catch (IOException e) {
            // A read failure leaves the result false.
            e.printStackTrace();
        }

        return flag;
    }

    @Override
    public void downloadFiles(List<String> filePaths, CourseContentEntity.ModulesBean bean, String chapterpath) {

        // The first content's time is written to the folder's config once every file has come
        // down, so a page whose download fails or does not start is still found stale.
        final String config = chapterpath + "/config";
        final DownLoadConfigEntity entity = new DownLoadConfigEntity();
        // getContents() needs at least one entry, or get(0) throws.
        entity.setTime(bean.getContents().get(0).getTimemodified());
        // A one-element array lets the anonymous Runnable change a counter it cannot reassign.
        // With three paths the config is written on the third call to done; an empty list starts
        // at zero, drops below it and never writes.
        final int[] left = {filePaths.size()};
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (--left[0] == 0) {
                    try {
                        fileService.saveFileSdcard(config, new Gson().toJson(entity));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        for (int i = 0; i < filePaths.size(); i++) {
            // The i-th path goes with the i-th content, so contents must have at least as many
            // entries as filePaths.
            String url = bean.getContents().get(i).getFileurl() + "&token=" + user.getToken();
            // Keeps the path from its last slash on, slash included: "/a/b/lec1.pdf" gives
            // "/lec1.pdf", so the label is the module name followed by "/lec1.pdf".
            String type = filePaths.get(i).substring(filePaths.get(i).lastIndexOf("/"));
            String label = bean.getName() + type;
            String savepath = filePaths.get(i);
            try {
                // Every download gets the same done callback, so they all share one counter.
                DownloadManager.getInstance().startDownload(url, label, savepath, true, false, done);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void downloadFile(String filePath, CourseContentEntity.ModulesBean.ContentsBean bean) {
        String url = bean.getFileurl() + "&token=" + user.getToken();
        String label = bean.getFilename();

        try {
            // Passes no callback, so a single-file download records no config time.
            DownloadManager.getInstance().startDownload(url, label, filePath, true, false, null);
        } catch (DbException e) {
            e.printStackTrace();
        }


    }
}
