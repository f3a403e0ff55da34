package cn.belvitia.model.downloadUtils;

import android.database.Cursor;

import cn.belvitia.kmoodle.application.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.ColumnDbType;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载管理：下载任务列表，任务保存在应用数据库中。
 * All methods run on the main thread, where xUtils also delivers the download callbacks; the
 * DownloadInfo objects handed out are updated in place as the downloads go on.
 */
public class DownloadManager {

    static {
        // Must come before xUtils first reads the DownloadInfo table, or the state column is left
        // out of it.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    private static DownloadManager instance;

    private final DbManager db;
    private final List<DownloadInfo> downloadInfoList = new ArrayList<>();
    /**
     * Callbacks of the tasks now running; a task without one is stopped, finished or failed.
     */
    private final Map<DownloadInfo, DownloadCallback> callbackMap = new HashMap<>();

    private DownloadManager() {
        db = x.getDb(((MyApplication) x.app()).getDaoConfig());
        try {
            List<DownloadInfo> list = db.selector(DownloadInfo.class).findAll();
            if (list != null) {
                for (DownloadInfo info : list) {
                    // Tasks that were running when the app last closed are stopped now.
                    if (info.getState() == DownloadState.WAITING || info.getState() == DownloadState.STARTED) {
                        info.setState(DownloadState.STOPPED);
                    }
                    downloadInfoList.add(info);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Starts the task for url and savePath, or starts it again when it is stopped, failed or
     * finished; a running task is left alone. done, when not null, runs once this run
     * of the task has finished successfully; the download centre reads the tasks through
     * getDownloadInfo.
     */
    public void startDownload(String url, String label, String savePath, boolean autoResume, boolean autoRename, Runnable done) throws DbException {
        DownloadInfo info = null;
        for (DownloadInfo temp : downloadInfoList) {
            if (temp.getUrl().equals(url) && temp.getFileSavePath().equals(savePath)) {
                info = temp;
            }
        }
        if (info != null && callbackMap.containsKey(info)) {
            return;
        }
        boolean isNew = info == null;
        if (isNew) {
            info = new DownloadInfo();
            info.setUrl(url);
            info.setFileSavePath(savePath);
        }
        info.setLabel(label);
        info.setAutoResume(autoResume);
        info.setAutoRename(autoRename);
        info.setState(DownloadState.WAITING);
        info.setProgress(0);
        // A new task is inserted and gets its generated id; a known one is updated.
        db.saveOrUpdate(info);
        if (isNew) {
            downloadInfoList.add(info);
        }

        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        DownloadCallback callback = new DownloadCallback(info, done);
        callbackMap.put(info, callback);
        x.http().get(params, callback);
    }

    public int getDownloadListCount() {
        return downloadInfoList.size();
    }

    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    private void save(DownloadInfo info) {
        try {
            db.update(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the progress of one run of a task into its DownloadInfo. Once the task is started
     * again, this run's late callbacks are ignored.
     */
    private class DownloadCallback implements Callback.ProgressCallback<File> {
        final DownloadInfo info;
        final Runnable done;

        DownloadCallback(DownloadInfo info, Runnable done) {
            this.info = info;
            this.done = done;
        }

        private boolean isCurrent() {
            return callbackMap.get(info) == this;
        }

        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            if (isCurrent()) {
                info.setState(DownloadState.STARTED);
                save(info);
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // total is not above 0 while the server has not told the length.
            if (isCurrent() && isDownloading && total > 0) {
                info.setState(DownloadState.STARTED);
                info.setFileLength(total);
                info.setProgress((int) (current * 100 / total));
                save(info);
            }
        }

        @Override
        public void onSuccess(File result) {
            if (isCurrent()) {
                info.setState(DownloadState.FINISHED);
                info.setProgress(100);
                info.setFileLength(result.length());
                save(info);
                if (done != null) {
                    done.run();
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (isCurrent()) {
                info.setState(DownloadState.ERROR);
                save(info);
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
            if (isCurrent()) {
                info.setState(DownloadState.STOPPED);
                save(info);
            }
        }

        @Override
        public void onFinished() {
            if (isCurrent()) {
                callbackMap.remove(info);
            }
        }
    }

    /**
     * Keeps DownloadState in an INTEGER column as its value().
     */
    private static class DownloadStateConverter implements ColumnConverter<DownloadState> {
        @Override
        public DownloadState getFieldValue(Cursor cursor, int index) {
            return cursor.isNull(index) ? null : DownloadState.valueOf(cursor.getInt(index));
        }

        @Override
        public Object fieldValue2DbValue(DownloadState fieldValue) {
            return fieldValue == null ? null : fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }
}
