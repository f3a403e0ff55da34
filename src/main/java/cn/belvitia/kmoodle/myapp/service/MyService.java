/*
 * Background Service without binding: onBind returns null, so clients can only start and stop it.
 */
package cn.belvitia.kmoodle.myapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台服务，MainActivity退出时停止它
 */
public class MyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
