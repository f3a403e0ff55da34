/*
 * An Android Handler that only keeps a Context; it overrides nothing, so messages get default
 * handling.
 */
package cn.belvitia.model.utils;

import android.content.Context;
import android.os.Handler;

/**
 * 接受处理handler
 */

public class MyHandler extends Handler {
    Context context;

    public MyHandler(Context context) {
        this.context = context;

    }
}
