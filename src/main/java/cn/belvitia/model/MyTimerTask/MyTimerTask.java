/*
 * Contract for a repeating notification that starts after delay, then repeats every period, and
 * runs until onDestroy. TimerTaskImpl implements it with java.util.Timer in milliseconds and
 * replaces any timer that is already running.
 */
package cn.belvitia.model.MyTimerTask;

/**
 * 定时通知任务
 */
public interface MyTimerTask {
    void noticeMessage(long delay, long period);

    /**
     * Stops the repeating notification, so no further ticks are sent.
     */
    void onDestroy();
}
