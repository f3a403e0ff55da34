/*
 * Shows the installed app version next to the newest version reported by the Baidu auto-update
 * SDK, and offers rows for checking for updates, help and feedback. When the view is set up,
 * initView runs a silent update check. That check either installs a package that is already
 * downloaded or fills in the newest-version label. Tapping the update row runs a second check
 * through MyCPCheckUpdateCallback, which asks the user before downloading and passes the finished
 * file to UpdateDownloadCallback for install. Both checks choose among the same three cases: an
 * install path is present, update info is present, or neither.
 */
package cn.belvitia.kmoodle.myapp.account;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.tools.AppMsg;

import com.andexert.library.RippleView;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于我们的Activity
 *
 * @see BaseXActivity
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseXActivity {

    // 顶部
    @ViewInject(R.id.toolbar)
    Toolbar toolbar;

    // 当前版本
    @ViewInject(R.id.app_version)
    TextView version_current;
    // 最新版本
    @ViewInject(R.id.app_version_new)
    TextView version_new;
    // 检查更新
    @ViewInject(R.id.settings_update)
    RippleView update;
    // 帮助
    @ViewInject(R.id.settings_help)
    RippleView help;
    // 反馈
    @ViewInject(R.id.settings_review)
    RippleView review;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindView() {
        super.bindView();
        // setSupportActionBar must come first, or getSupportActionBar on the next line returns
        // null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The listener fires only after the ripple animation finishes, so the check starts once
        // the touch feedback ends.
        update.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                BDAutoUpdateSDK.cpUpdateCheck(getBaseContext(), new MyCPCheckUpdateCallback());
            }
        });

        help.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The help and feedback rows only show a short toast naming the row.
                Toast.makeText(getApplicationContext(), "帮助", Toast.LENGTH_SHORT).show();
            }
        });

        review.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Toast.makeText(getApplicationContext(), "反馈", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        // This check shows no dialog; its only results are an install or a label text.
        BDAutoUpdateSDK.cpUpdateCheck(getBaseContext(), new CPCheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
                // A package that is already downloaded, with a non-empty install path, takes
                // priority and is installed at once instead of updating the label.
                if (appUpdateInfoForInstall != null && !TextUtils.isEmpty(appUpdateInfoForInstall.getInstallPath())) {
                    BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(),
                            appUpdateInfoForInstall.getInstallPath());
                } else if (appUpdateInfo != null) {
                    // The label shows the reported version name; for example, a getAppVersionName
                    // of "1.2.0" gives "V 1.2.0".
                    version_new.setText("V " + appUpdateInfo.getAppVersionName());
                } else {
                    // With no update reported, the newest-version label repeats the installed
                    // version, so both labels read the same.
                    version_new.setText("V " + AppMsg.getVersionName(AboutUsActivity.this));
                }
            }
        });
        // Set right away rather than in the callback, so the current version shows however late
        // the update check answers.
        version_current.setText("当前版本V " + AppMsg.getVersionName(this));

    }

    @Override
    public void operateView() {
        super.operateView();
    }

    /**
     * Handles the manual check with the same three cases as initView, but interactively: it
     * installs a ready package, asks before downloading a newer one, or reports that the app is
     * already up to date.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(final AppUpdateInfo info,
                                          final AppUpdateInfoForInstall infoForInstall) {
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(),
                        infoForInstall.getInstallPath());
            } else if (info != null) {

                // Built on the activity rather than the application context, because an Android
                // dialog needs an activity window to attach to.
                final MaterialDialog dialog = new MaterialDialog(AboutUsActivity.this);
                dialog.setTitle("更新提示").setMessage("检测到有新版本，是否升级？")
                        .setPositiveButton("立即升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download uses the info from this check; installing happens
                                // later in UpdateDownloadCallback.onDownloadComplete.
                                BDAutoUpdateSDK.cpUpdateDownload(AboutUsActivity.this, info,
                                        new UpdateDownloadCallback());
                                // The dialog closes as soon as the download starts; the progress
                                // callbacks below do nothing, so no progress is shown.
                                dialog.dismiss();
                            }
                        }).setNegativeButton("以后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // Reached only when the SDK returns neither an install path nor update info.
                Toast.makeText(getApplicationContext(), "当前已是最新版!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Of its callbacks, only onDownloadComplete acts: it installs the APK at the path the SDK
     * reports.
     */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

        @Override
        public void onDownloadComplete(String apkPath) {
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), apkPath);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {

        }

        @Override
        public void onFail(Throwable error, String content) {

        }

        @Override
        public void onStop() {

        }
    }


}
