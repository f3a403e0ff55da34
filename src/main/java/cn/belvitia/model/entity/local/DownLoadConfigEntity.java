package cn.belvitia.model.entity.local;

/**
 * Content of the config file kept in a downloaded page folder: the server time of the copy.
 */
public class DownLoadConfigEntity {
    private Long time;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
