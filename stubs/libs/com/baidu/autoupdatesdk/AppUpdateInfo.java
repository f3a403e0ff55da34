/*
 * Small stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk), which no package
 * registry here serves. There is no update service behind it: a check always answers that no
 * update exists.
 */
package com.baidu.autoupdatesdk;

/**
 * A newer version offered by the update service.
 */
public class AppUpdateInfo {

    private String appVersionName;

    public String getAppVersionName() {
        return appVersionName;
    }
}
