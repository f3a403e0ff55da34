/*
 * Maps one download task to a row that xUtils reads and writes through the annotated fields.
 * DownloadManager finds a task by its url and fileSavePath and passes these, together with the two
 * auto flags, to the request. As the download runs it writes state, progress and fileLength back
 * to the row, so the list can be rebuilt after a restart.
 */
package cn.belvitia.model.downloadUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One download task, kept in the database so the download centre lists it after a restart.
 */
@Table(name = "DownloadInfo")
public class DownloadInfo {

    /**
     * Generated on insert, so it stays 0 until DownloadManager first saves the task.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private long id;

    /**
     * With fileSavePath, this decides whether startDownload reuses an existing task or creates a
     * new one.
     */
    @Column(name = "url")
    private String url;

    /**
     * Name shown to the user; VideoModelImpl finds its task by it.
     */
    @Column(name = "label")
    private String label;

    @Column(name = "fileSavePath")
    private String fileSavePath;

    /**
     * Stored as DownloadState.value() through the converter DownloadManager registers.
     */
    @Column(name = "state")
    private DownloadState state = DownloadState.STOPPED;

    /**
     * Percent, 0 to 100.
     */
    @Column(name = "progress")
    private int progress;

    /**
     * Bytes; 0 until the server tells the length.
     */
    @Column(name = "fileLength")
    private long fileLength;

    /**
     * Passed to the request's setAutoResume, so a partly written file can be continued.
     */
    @Column(name = "autoResume")
    private boolean autoResume;

    /**
     * Passed to the request's setAutoRename.
     */
    @Column(name = "autoRename")
    private boolean autoRename;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    /**
     * Computed as current * 100 / total with integer division; for example, 512 of 2048 bytes
     * gives 25, and 100 is set on success.
     */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Updated while loading from the total that the server reports, and set from the saved file's
     * length on success.
     */
    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }
}
