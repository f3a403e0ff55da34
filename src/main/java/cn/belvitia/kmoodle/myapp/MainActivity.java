/*
 * Runs the main screen: a toolbar, a side drawer of menu entries, and a frame that swaps between
 * course library, my-courses and calendar-event fragments. bindView wires views, the drawer
 * toggle, a presenter built with this activity as both of its views, a "login" broadcast receiver
 * and a logout dialog. initView shows the course library and starts an update check. operateView
 * runs the presenter, which reports back through showUser or showGuest. Drawer clicks route to
 * fragments or other activities, and entries that need an account send guests to LoginActivity.
 * onDestroy releases the receiver, the web view and the background service.
 */
package cn.belvitia.kmoodle.myapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myapp.account.LoginActivity;
import cn.belvitia.kmoodle.myapp.account.SettingsActivity;
import cn.belvitia.kmoodle.myapp.communicate.CommunicateActivity;
import cn.belvitia.kmoodle.myapp.home.CalendarEvent;
import cn.belvitia.kmoodle.myapp.home.CourseLib;
import cn.belvitia.kmoodle.myapp.home.MyCourse;
import cn.belvitia.kmoodle.myapp.service.MyService;
import cn.belvitia.kmoodle.mywidget.view.MyCircleImageView;
import cn.belvitia.kmoodle.tools.EncodingUtils;
import cn.belvitia.model.action.AccountAction.LoginModel;
import cn.belvitia.model.action.AccountAction.LoginModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.presenter.action.MainAction.MainPresenter;
import cn.belvitia.presenter.action.MainAction.MainPresenterImpl;
import cn.belvitia.view.MainAction.HomeView;
import cn.belvitia.view.MainAction.MainView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;

import me.drakeet.materialdialog.MaterialDialog;

public class MainActivity extends BaseActivity implements HomeView, MainView, View.OnClickListener {

    /**
     * Serves as both the broadcast action the receiver listens for and the extra key whose value
     * it checks.
     */
    public static final String action = "login";
    /**
     * Holds the time of the last back press that showed the exit toast. Starting at 2000 makes the
     * first press always show the toast, since any current epoch time minus 2000 exceeds 2000.
     */
    public long exitTime = 2000;

    //Toolbar
    Toolbar toolbar;
    TextView toolbar_title;
    //Sliding Bar
    ImageView course_lib_icon, my_course_icon, calendar_event_icon;
    TextView course_lib_text, my_course_text, calendar_event_text;
    LinearLayout course_lib, my_course, calendar_event, contact, settings;
    MyCircleImageView user_icon;
    TextView user_name, user_email;
    ImageView logout;
    //User
    DB_USER user;
    /**
     * The web view of the latest web login, released before the next one and at destroy.
     */
    WebView webView;

    //Dialog
    MaterialDialog dialog;

    //Fragment
    Fragment currentFragment;
    /**
     * Created lazily on first selection and kept for reuse, so returning to an entry shows the
     * same instance when it is still added.
     */
    Fragment courseLib;
    Fragment myCourse;
    Fragment calendarEvent;

    //Presenter
    MainPresenter presenter;

    //BroadCastReceiver
    ReceiveBroadCast receiveBroadCast;


    /**
     * Window features must be requested before any content is added, which is why this runs ahead
     * of setContentView.
     */
    @Override
    public void initWindow() {
        super.initWindow();
        this.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActivity, since findViewById returns null for ids that
        // are not yet inflated.
        setContentView(R.layout.activity_main);

        initActivity();
    }

    @Override
    public void bindView() {
        super.bindView();

        //Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);

        //Sliding Bar
        course_lib_icon = (ImageView) findViewById(R.id.course_lib_icon);
        my_course_icon = (ImageView) findViewById(R.id.my_course_icon);
        calendar_event_icon = (ImageView) findViewById(R.id.calendar_event_icon);

        course_lib_text = (TextView) findViewById(R.id.course_lib_text);
        my_course_text = (TextView) findViewById(R.id.my_course_text);
        calendar_event_text = (TextView) findViewById(R.id.calendar_event_text);

        course_lib = (LinearLayout) findViewById(R.id.course_lib);
        my_course = (LinearLayout) findViewById(R.id.my_course);
        calendar_event = (LinearLayout) findViewById(R.id.calendar_event);
        contact = (LinearLayout) findViewById(R.id.contact);
        settings = (LinearLayout) findViewById(R.id.settings);

        user_icon = (MyCircleImageView) findViewById(R.id.user_icon);
        user_name = (TextView) findViewById(R.id.user_name);
        user_email = (TextView) findViewById(R.id.user_email);
        logout = (ImageView) findViewById(R.id.logout);


        // Sliding
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation button to the drawer, and syncState sets the
        // button's icon to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //Presenter
        presenter = new MainPresenterImpl(this, this, ((MyApplication) getApplicationContext()).getDaoConfig());

        //BroadCastReceiver
        receiveBroadCast = new ReceiveBroadCast();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired or the
        // receiver leaks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        registerReceiver(receiveBroadCast, intentFilter);

        //注销
        dialog = new MaterialDialog(this)
                .setTitle(getString(R.string.dialog_title_tips))
                .setMessage(getString(R.string.dialog_message_logout))
                .setPositiveButton(getString(R.string.dialog_ok), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the presenter performs the logout. The screen is reset later
                        // through logoutSuccess, not here.
                        presenter.logout();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        setOnclick();
    }

    @Override
    public void initView() {
        // The built-in action bar title is blanked because the custom toolbar_title view carries
        // the visible title.
        getSupportActionBar().setTitle("");
        toolbar_title.setText(getResources().getString(R.string.fragment_main));

        // The course library is created only when no fragment exists yet. On a later call, for
        // example after logout, the existing instance is reused.
        if (courseLib == null && myCourse == null && calendarEvent == null)
            courseLib = new CourseLib();
        // This skips the replace when the fragment is already attached, avoiding a second add of
        // the same instance.
        if (!courseLib.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_layout, courseLib)
                    .commit();
        }
        // This sets the baseline that addOrShowFragment hides on the first switch, so it must be
        // set before any drawer click.
        currentFragment = courseLib;
        homeSelected();

        // Runs on every initView, including the one after a logout.
        checkUpdate();
    }

    @Override
    public void operateView() {
        // The presenter's result arrives asynchronously through showUser or showGuest, so no view
        // state depends on this call returning.
        presenter.run();
    }

    @Override
    public void checkUpdate() {
        // The callback below decides between installing a ready package and prompting the user to
        // download.
        BDAutoUpdateSDK.cpUpdateCheck(getBaseContext(), new MyCPCheckUpdateCallback());
    }

    /**
     * 显示用户名
     *
     * @param object user
     */
    @Override
    public void showUser(Object object) {
        // The cast assumes the presenter passes a DB_USER. The stored user is what the drawer
        // click guards test for being logged in.
        user = (DB_USER) object;
        user_email.setText(user.getEmail());
        user_name.setText(user.getFullname());
        user_icon.setTag(user.getUserprofileimgurl());

        //设置头像
        imageLoader.displayImage(
                user.getUserprofileimgurl(),
                user_icon);
        //保存当前用户
        presenter.saveCurrentUser(user);
        // Logs in through the model with empty callbacks, so success or failure here has no
        // visible effect on the screen.
        LoginModel loginModel = new LoginModelImpl(getApplicationContext(), ((MyApplication) getApplicationContext()).getDaoConfig());
        loginModel.login(user, new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });

        // The previous web view is destroyed before being replaced, so at most one is alive at a
        // time.
        if (webView != null) {
            webView.destroy();
        }
        webView = new WebView(this);
        // Every navigation is loaded back into the same view and reported as handled, so redirects
        // after the post stay inside this off-screen WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // The form body is URL-encoded pairs of username and password. The encoding argument is
        // passed as given to EncodingUtils.
        webView.postUrl(
                "https://kmoodle.example/login/index.php",
                EncodingUtils.getBytes(
                        "username=" + Uri.encode(user.getUsername())
                                + "&password=" + Uri.encode(user.getPassword()), "BASE64"));
    }

    /**
     * 显示访客
     */
    @Override
    public void showGuest() {
        // Clearing the user makes the login-required drawer entries route to LoginActivity.
        user = null;
        //设置访客
        user_email.setText("点击头像登陆");
        user_email.setTextColor(getResources().getColor(R.color.sliding_back_color));
        user_name.setText("访客");
        user_name.setTextColor(getResources().getColor(R.color.sliding_back_color));
        //设置头像
        user_icon.setImageResource(R.drawable.event);
        // Passing null to the presenter records that no one is signed in.
        presenter.saveCurrentUser(null);
    }

    @Override
    public void logoutSuccess() {
        // The screen is rebuilt as on a fresh start: the course library is selected, an update
        // check runs, and the presenter runs again, which should now report a guest.
        initView();
        operateView();
    }

    @Override
    public void logoutError() {
        Log.i("tag", "-->logout_exception");
    }

    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag ;
        // Back does one of three things. It closes an open drawer, shows a toast when more than
        // 2000 ms have passed since the last toast press, or exits. For example, a toast press at
        // T and another at T+1500 exits, while a press at T+2500 shows the toast again and resets
        // exitTime.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            //获得Drawer
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                //Close Drawer
                drawer.closeDrawer(GravityCompat.START);
            } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Both finish and the default back handling run, so the activity ends even if the
                // base handler does nothing.
                finish();
                super.onBackPressed();
            }
            flag = true;
        } else {
            // Keys other than a back press go to the default handling, and its result is returned
            // unchanged.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;

    }

    @Override
    public void setOnclick() {
        user_icon.setOnClickListener(this);
        course_lib.setOnClickListener(this);
        my_course.setOnClickListener(this);
        calendar_event.setOnClickListener(this);
        contact.setOnClickListener(this);
        settings.setOnClickListener(this);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch ends by closing the drawer, so the chosen screen is visible right away.
        switch (v.getId()) {
            case R.id.user_icon:
                // A signed-in user only gets a toast, while a guest is sent to log in.
                if (user != null) {
                    Toast.makeText(getApplicationContext(), "developing", Toast.LENGTH_SHORT).show();
                } else
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                DrawerLayout drawer_icon = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer_icon.closeDrawer(GravityCompat.START);
                break;
            case R.id.course_lib:
                clickCourseLib();
                DrawerLayout drawer_lib = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer_lib.closeDrawer(GravityCompat.START);
                break;
            case R.id.my_course:
                // My courses, calendar events and contact all need a user. Course library and
                // settings open for anyone.
                if (user != null)
                    clickMyCourse();
                else
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                DrawerLayout drawer_my = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer_my.closeDrawer(GravityCompat.START);
                break;
            case R.id.calendar_event:
                if (user != null)
                    clickCalendarEvent();
                else
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                DrawerLayout drawer_event = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer_event.closeDrawer(GravityCompat.START);
                break;
            case R.id.contact:
                if (user != null)
                    startActivity(new Intent(MainActivity.this, CommunicateActivity.class));
                else
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                DrawerLayout drawer_contact = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer_contact.closeDrawer(GravityCompat.START);
                break;
            case R.id.settings:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                DrawerLayout drawer_setting = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer_setting.closeDrawer(GravityCompat.START);
                break;
            // The confirmation dialog is shown only when someone is signed in. Its OK button calls
            // presenter.logout.
            case R.id.logout:
                if (user != null)
                    dialog.show();
                else
                    Toast.makeText(getApplicationContext(), "您还没有登录", Toast.LENGTH_SHORT).show();
                DrawerLayout drawer_logout = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer_logout.closeDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    public void clickCourseLib() {
        toolbar_title.setText(getResources().getString(R.string.fragment_main));
        if (courseLib == null) {
            courseLib = new CourseLib();
        }
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), courseLib);
        homeSelected();
    }

    @Override
    public void homeSelected() {
        course_lib_icon.setImageResource(R.drawable.home_selected);
        course_lib_text.setTextColor(getResources().getColor(R.color.colorPrimary_Blue));
        my_course_icon.setImageResource(R.drawable.courselib);
        my_course_text.setTextColor(getResources().getColor(R.color.sliding_text_color));
        calendar_event_icon.setImageResource(R.drawable.event);
        calendar_event_text.setTextColor(getResources().getColor(R.color.sliding_text_color));

        course_lib.setBackgroundColor(getResources().getColor(R.color.sliding_back_color_selected));
        my_course.setBackgroundColor(getResources().getColor(R.color.sliding_back_color));
        calendar_event.setBackgroundColor(getResources().getColor(R.color.sliding_back_color));
    }

    @Override
    public void clickMyCourse() {
        toolbar_title.setText(getResources().getString(R.string.fragment_courses));
        if (myCourse == null) {
            myCourse = new MyCourse();
        }
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), myCourse);
        myCourseSelected();
    }

    @Override
    public void myCourseSelected() {
        course_lib_icon.setImageResource(R.drawable.home);
        course_lib_text.setTextColor(getResources().getColor(R.color.sliding_text_color));
        my_course_icon.setImageResource(R.drawable.courselib_selected);
        my_course_text.setTextColor(getResources().getColor(R.color.colorPrimary_Blue));
        calendar_event_icon.setImageResource(R.drawable.event);
        calendar_event_text.setTextColor(getResources().getColor(R.color.sliding_text_color));

        course_lib.setBackgroundColor(getResources().getColor(R.color.sliding_back_color));
        my_course.setBackgroundColor(getResources().getColor(R.color.sliding_back_color_selected));
        calendar_event.setBackgroundColor(getResources().getColor(R.color.sliding_back_color));
    }

    @Override
    public void clickCalendarEvent() {
        toolbar_title.setText(getResources().getString(R.string.fragment_event));
        if (calendarEvent == null) {
            calendarEvent = new CalendarEvent();
        }
        addOrShowFragment(getSupportFragmentManager().beginTransaction(), calendarEvent);
        eventSelected();
    }

    @Override
    public void eventSelected() {
        course_lib_icon.setImageResource(R.drawable.home);
        course_lib_text.setTextColor(getResources().getColor(R.color.sliding_text_color));
        my_course_icon.setImageResource(R.drawable.courselib);
        my_course_text.setTextColor(getResources().getColor(R.color.sliding_text_color));
        calendar_event_icon.setImageResource(R.drawable.event_selected);
        calendar_event_text.setTextColor(getResources().getColor(R.color.colorPrimary_Blue));

        course_lib.setBackgroundColor(getResources().getColor(R.color.sliding_back_color));
        my_course.setBackgroundColor(getResources().getColor(R.color.sliding_back_color));
        calendar_event.setBackgroundColor(getResources().getColor(R.color.sliding_back_color_selected));
    }

    @Override
    public void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        // Selecting the entry that is already showing commits no transaction.
        if (currentFragment == fragment)
            return;
        // A fragment not yet attached goes in with replace. That also removes any fragment still
        // in frame_layout, so the one being left will need another replace when it is selected
        // again.
        if (!fragment.isAdded()) {
            transaction
                    .hide(currentFragment)
                    .replace(R.id.frame_layout, fragment)
                    .commit();
        } else {
            // An attached fragment is only unhidden, which keeps its view and state.
            transaction
                    .hide(currentFragment)
                    .show(fragment)
                    .commit();
        }
        // Updated after commit so that the next switch hides this fragment.
        currentFragment = fragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The presenter, receiver, web view and service are all released here, matching what
        // bindView and showUser set up.
        super.onDestroy();
        presenter.onDestroy();
        unregisterReceiver(receiveBroadCast);
        if (webView != null) {
            webView.destroy();
        }

        // Stops MyService when this screen is destroyed, so the service does not outlive the main
        // screen.
        Intent intent = new Intent(getApplicationContext(), MyService.class);
        stopService(intent);

    }

    /**
     * Handles the result of the update check started in checkUpdate.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {

        @Override
        public void onCheckUpdateCallback(final AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // A package that is already downloaded, with a non-empty install path, is installed at
            // once without prompting. When both arguments are null, nothing happens.
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(MainActivity.this.getApplicationContext(), infoForInstall.getInstallPath());

            } else if (info != null) {
                // A local dialog is used so the logout dialog field is not replaced.
                final MaterialDialog dialog = new MaterialDialog(MainActivity.this);
                dialog.setTitle("更新提示");
                dialog.setMessage("检测到有新版本，是否升级？");
                dialog.setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download reports completion to UpdateDownloadCallback, which starts
                        // the install.
                        BDAutoUpdateSDK.cpUpdateDownload(MainActivity.this, info, new UpdateDownloadCallback());
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("以后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Only completion is acted on. Start, progress, failure and stop are ignored, so a failed
     * download shows nothing.
     */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {

        @Override
        public void onDownloadComplete(String apkPath) {
            BDAutoUpdateSDK.cpUpdateInstall(MainActivity.this.getApplicationContext(), apkPath);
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

    /**
     * Reacts to broadcasts with the "login" action sent elsewhere in the app, for example after a
     * login, by running the presenter again.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only an extra equal to "success" under the "login" key triggers a refresh. A missing
            // extra yields null and is ignored.
            if ("success".equals(intent.getStringExtra(action)))
                operateView();
        }
    }

}
