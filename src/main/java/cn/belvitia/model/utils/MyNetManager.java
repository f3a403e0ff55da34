/*
 * Checks connectivity through the system ConnectivityManager. isNetworkAvailable scans every
 * network the manager reports, logs each one's state and type name, and answers true as soon as
 * one is CONNECTED. getNetState returns a network type name, or "none". Both methods fetch the
 * manager again into the shared field on each call, so they can be called in any order.
 */
package cn.belvitia.model.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class MyNetManager {

    private Context context;
    ConnectivityManager manager;

    public MyNetManager(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {

        manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the device is treated as offline.
        if (manager == null) {
            return false;
        } else {


            NetworkInfo[] info = manager.getAllNetworkInfo();

            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; ++i) {
                    Log.i("TAG", i + "--status--" + info[i].getState());
                    Log.i("TAG", i + "--type--" + info[i].getTypeName());
                    // Returns on the first connected entry, so entries after it are neither
                    // checked nor logged.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getNetState() {

        manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return "none";
        } else {


            NetworkInfo[] info = manager.getAllNetworkInfo();

            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; ++i) {
                    // The first entry in the array decides the result, whatever its state.
                    return info[i].getTypeName();
                }
            }
        }
        return "none";
    }

}
