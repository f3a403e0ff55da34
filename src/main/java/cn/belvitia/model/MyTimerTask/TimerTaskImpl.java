package cn.belvitia.model.MyTimerTask;

import android.content.Context;

import cn.belvitia.model.utils.MyHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends what 2 to the handler every period milliseconds until onDestroy.
 */
public class TimerTaskImpl implements MyTimerTask {
    Context context;
    MyHandler handler;
    Timer timer;

    public TimerTaskImpl(Context context, MyHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void noticeMessage(long delay, long period) {
        // A new call replaces the running timer, so only one poll runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
            }
        }, delay, period);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
