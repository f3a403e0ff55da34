/*
 * Video screen contract taking an autoplay flag, an int existence value, a path to start playing,
 * download info, description text and a dialog request.
 */
package cn.belvitia.view.Media;

import cn.belvitia.model.downloadUtils.DownloadInfo;

public interface VideoView {

    void setAutoPlay(boolean AutoPlay);

    void setIsExist(int isExist);

    void startPlay(final String path) ;

    void setDownloadInfo(DownloadInfo downloadInfo);

    void setDescription(String description);

    void showDialog();
}
