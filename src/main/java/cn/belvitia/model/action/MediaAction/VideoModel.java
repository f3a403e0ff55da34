/*
 * Declares the video page's operations: setup, autoplay setting, local file checks, playback URL,
 * downloading, download progress and deletion.
 */
package cn.belvitia.model.action.MediaAction;

import cn.belvitia.model.action.MyListener;

public interface VideoModel {
    public void init();

    public boolean autoPlay();

    public boolean isExist();

    public String getVideoUrl();

    public String getDescription();

    public void downloadFile();

    public void getDownloadInfo(MyListener.ReadObjectListener listener);

    public String getVideoPath();

    public void deleteFile();
}
