/*
 * Declares checks for whether course files exist or are current against a server time, and
 * downloads for a whole module or one content.
 */
package cn.belvitia.model.action.MediaAction;

import cn.belvitia.model.entity.net.CourseContentEntity;

import java.util.List;

public interface DownloadModel {
    public boolean isExist(String filePath);

    public boolean isDirExist(List<String> filePaths);

    public boolean isNewest(String filePath, Long time);

    public void downloadFiles(List<String> filePaths, CourseContentEntity.ModulesBean bean, String chapterpath);

    public void downloadFile(String filePath, CourseContentEntity.ModulesBean.ContentsBean bean);
}
