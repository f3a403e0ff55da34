/*
 * Fills a MaterialDialog created by the caller with the details of one download task and keeps it
 * for later retrieval. bindData inflates a fresh view on each call, writes the label, state text
 * and progress, and sets that view as the dialog content. stateText is a static helper that the
 * download list uses as well.
 */
package cn.belvitia.kmoodle.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.belvitia.kmoodle.R;
import cn.belvitia.model.downloadUtils.DownloadInfo;
import cn.belvitia.model.downloadUtils.DownloadState;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 下载进度对话框：显示任务名称、状态和进度
 */
public class DownloadDialogController {

    Context context;
    MaterialDialog dialog;

    public DownloadDialogController(Context context) {
        this.context = context;
    }

    /**
     * Shows a snapshot: values are read once, so the dialog changes only when bindData runs again
     * with fresh DownloadInfo.
     */
    public void bindData(MaterialDialog dialog, DownloadInfo info) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        TextView label = (TextView) view.findViewById(R.id.download_label);
        TextView state = (TextView) view.findViewById(R.id.download_state);
        ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);

        label.setText(info.getLabel());
        // Example: a stopped task at 65 shows "已暂停 65%".
        state.setText(stateText(info.getState()) + " " + info.getProgress() + "%");
        progress.setProgress(info.getProgress());

        dialog.setContentView(view);
        // Kept so getDialog can return it; getDialog returns null until bindData has run.
        this.dialog = dialog;
    }

    public MaterialDialog getDialog() {
        return dialog;
    }

    /**
     * 下载状态的显示文字，下载中心的列表也用它
     */
    public static String stateText(DownloadState state) {
        switch (state) {
            case WAITING:
                return "等待中";
            case STARTED:
                return "下载中";
            case FINISHED:
                return "已完成";
            case STOPPED:
                return "已暂停";
            // Any state other than the four listed gets the failure text.
            default:
                return "下载失败";
        }
    }
}
