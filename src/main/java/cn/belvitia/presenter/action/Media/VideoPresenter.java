/*
 * Declares a video screen's presenter operations: the description, plus downloading, tracking and
 * deleting a local file.
 */
package cn.belvitia.presenter.action.Media;

import cn.belvitia.presenter.BasePresenter;

public interface VideoPresenter extends BasePresenter {
    void getVideo();
    void getDescription();
    void downloadFile();
    void getDownloadInfo();
    void deleteFile();
}
