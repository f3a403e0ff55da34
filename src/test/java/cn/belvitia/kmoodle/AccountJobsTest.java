/*
 * Robolectric tests that drive MainActivity and the account screens through SiteTest's helpers
 * against the site run by MoodleSite. They check toasts, the drawer's views, started activities
 * and the local database. Each test begins with startApp, and log in, log out and network switches
 * change state that later steps read, so the steps inside a test must run in order. The private
 * helpers click a view or send back and then idle, open settings from the drawer, log out through
 * the confirm dialog, and make the site refuse the app's own account by rewriting that user's
 * password through reflection.
 */
package cn.belvitia.kmoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.belvitia.kmoodle.myapp.MainActivity;
import cn.belvitia.kmoodle.myapp.account.AboutUsActivity;
import cn.belvitia.kmoodle.myapp.account.LoginActivity;
import cn.belvitia.kmoodle.myapp.account.SettingsActivity;
import cn.belvitia.kmoodle.myapp.communicate.CommunicateActivity;
import cn.belvitia.kmoodle.myapp.home.CalendarEvent;
import cn.belvitia.kmoodle.myapp.home.CourseLib;
import cn.belvitia.kmoodle.myapp.home.MyCourse;
import cn.belvitia.kmoodle.myapp.media.DownloadActivity;
import cn.belvitia.model.action.AccountAction.AccountModel;
import cn.belvitia.model.db.DB_CONFIG;
import cn.belvitia.model.db.DB_ROOT;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.db.DB_USER_COURSES;

import com.kyleduo.switchbutton.SwitchButton;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import moodlesite.MoodleSite;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Start-up, the home drawer, log in and out, settings, accounts and about, against the stand-in site.
 */
public class AccountJobsTest extends SiteTest {

    /**
     * Runs two start-ups. In the first, the site refuses the app's account, which must toast a
     * connect failure and store no DB_ROOT row. In the second, the device is offline, which must
     * show no toast and still store no DB_ROOT row.
     */
    @Test
    public void startUpGoesOnWhenTheSiteRefusesTheTokenOrTheDeviceIsOffline() throws Exception {
        refuseSiteAccount();
        startApp();
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        assertNull(db().findFirst(DB_ROOT.class));

        // Clearing the first toast lets the null check below see only what the offline start-up
        // shows.
        ShadowToast.reset();
        network(NetworkInfo.State.DISCONNECTED);
        startApp();
        // offline counts as success: no request, no error
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(db().findFirst(DB_ROOT.class));
    }

    /**
     * As a guest, each of the three user-only items starts LoginActivity. After login, my_course,
     * calendar_event and course_lib swap the fragment in frame_layout and the toolbar title, while
     * contact and settings start activities.
     */
    @Test
    public void drawerSendsAGuestToLoginOpensEachScreenForAUserAndBackClosesItThenAsksTwice() {
        MainActivity home = startApp();
        for (int item : new int[]{R.id.my_course, R.id.calendar_event, R.id.contact}) {
            click(home, item);
            started(LoginActivity.class);
        }
        login(home, "student1", "Student1!");
        click(home, R.id.my_course);
        assertEquals("我的课程", text(home, R.id.toolbar_title));
        assertTrue(shownFragment(home) instanceof MyCourse);
        click(home, R.id.calendar_event);
        assertEquals("日程", text(home, R.id.toolbar_title));
        assertTrue(shownFragment(home) instanceof CalendarEvent);
        click(home, R.id.course_lib);
        assertEquals("课程库", text(home, R.id.toolbar_title));
        assertTrue(shownFragment(home) instanceof CourseLib);
        click(home, R.id.contact);
        started(CommunicateActivity.class);
        click(home, R.id.settings);
        started(SettingsActivity.class);

        // Back is checked in three stages. With the drawer open it only closes the drawer and
        // shows no toast. The first back on a closed drawer toasts a warning but keeps the
        // activity. The second back finishes it.
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ShadowToast.reset();
        back(home);
        // the drawer slides shut as frames are drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowToast.getTextOfLatestToast());
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void loginStoresTheUserAsTheOnlyOneLoggedInAndTheHomeScreenShowsIt() throws Exception {
        MainActivity home = startApp();
        // a row left marked as logged in must not stay so
        DB_USER other = new DB_USER();
        other.setId(4);
        other.setUsername("student2");
        other.setIsLogin(true);
        db().save(other);

        ImageView avatar = home.findViewById(R.id.user_icon);
        // The guest drawable is kept so the avatar can later be compared with it by identity.
        Drawable guestPicture = avatar.getDrawable();
        LoginActivity login = openLogin(home);
        // offline the error comes at once, and the screen is left free to try again
        network(NetworkInfo.State.DISCONNECTED);
        type(login, "student1", "Student1!");
        assertEquals("oh no", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        network(NetworkInfo.State.CONNECTED);
        ShadowToast.reset();

        // A wrong password does reach the site, so the same toast is awaited. The login screen
        // stays open, the drawer still shows 访客 and no student1 row is stored.
        type(login, "student1", "wrong");
        waitFor("the error", () -> "oh no".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertEquals("访客", text(home, R.id.user_name));
        assertNull(db().selector(DB_USER.class).where("username", "=", "student1").findFirst());

        type(login, "student1", "Student1!");
        waitFor("the login", login::isFinishing);
        waitFor("the drawer to show the user", () -> text(home, R.id.user_name).equals("张小明"));
        assertEquals("student1@learning.example", text(home, R.id.user_email));
        // student1 is stored under id 3. Its token must be exactly 32 lowercase hex characters,
        // other rows must no longer be logged in, and the course ids must be stored as objects
        // with an "id" key.
        DB_USER me = db().findById(DB_USER.class, 3);
        assertTrue(me.getIsLogin());
        assertTrue(me.getToken().matches("[0-9a-f]{32}"));
        assertFalse(db().findById(DB_USER.class, 4).getIsLogin());
        assertTrue(db().findById(DB_USER_COURSES.class, 3).getCourseids().contains("\"id\""));
        // without display options only a loaded image replaces the guest picture
        waitFor("the avatar", () -> avatar.getDrawable() != guestPicture);
    }

    @Test
    public void logoutAsksFirstThenTheHomeScreenShowsTheGuest() throws Exception {
        MainActivity home = startApp();
        login(home, "student1", "Student1!");
        logout(home);
        // After logout the email line shows the login prompt, row 3 is no longer logged in, and
        // AccountModel.getUserStatus agrees.
        assertEquals("点击头像登陆", text(home, R.id.user_email));
        assertFalse(db().findById(DB_USER.class, 3).getIsLogin());
        assertFalse(AccountModel.getUserStatus(home));
    }

    @Test
    public void settingsShowTheUserKeepAutoplayAndOpenTheDownloadCentre() throws Exception {
        MainActivity home = startApp();
        login(home, "student1", "Student1!");
        SettingsActivity settings = openSettings(home);
        // Tapping the current-user row toasts that user's display name.
        tap(settings.findViewById(R.id.settings_current_user));
        assertEquals("张小明", ShadowToast.getTextOfLatestToast());

        // Autoplay starts off. One click stores it in DB_CONFIG row 3, and a freshly built
        // SettingsActivity reads it back as checked.
        SwitchButton autoplay = settings.findViewById(R.id.switch_autoplay);
        assertFalse(autoplay.isChecked());
        autoplay.performClick();
        assertTrue(db().findById(DB_CONFIG.class, 3).isAutoplay());
        assertTrue(((SwitchButton) openSettings(home).findViewById(R.id.switch_autoplay)).isChecked());

        tap(settings.findViewById(R.id.settings_download_center));
        // The download centre is only built and set up from the started intent; the test fails if
        // creating it throws.
        Robolectric.buildActivity(DownloadActivity.class, started(DownloadActivity.class)).setup();
    }

    @Test
    public void switchingToAnotherStoredAccountAsksFirstThenTheAppShowsThatUser() throws Exception {
        MainActivity home = startApp();
        login(home, "student1", "Student1!");
        logout(home);
        login(home, "student2", "Student2!");
        // offline, 我的课程 of an account whose courses never came (none stored) is empty
        db().delete(DB_USER_COURSES.class);
        network(NetworkInfo.State.DISCONNECTED);
        click(home, R.id.my_course);
        View mine = fragment(home, MyCourse.class).getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.textView_myCourse_msg).getVisibility());
        network(NetworkInfo.State.CONNECTED);
        // Back online, a pull on the swipe layout fetches student2's courses, and they must appear
        // in exactly this order.
        pull(mine.findViewById(R.id.swipeRefreashLayout));
        RecyclerView courses = mine.findViewById(R.id.recyclerView);
        waitFor("李华's courses", () -> texts(courses, R.id.course_name).equals(Arrays.asList("大学物理", "数据结构", "中国古代文学")));
        SettingsActivity settings = openSettings(home);
        tap(settings.findViewById(R.id.settings_accountmanager));
        RecyclerView accounts = settings.findViewById(R.id.recyclerView);
        // The account list shows the logged-in user first, 李华 before 张小明. Checked again after the
        // switch, the order is reversed.
        assertEquals(Arrays.asList("李华", "张小明"), texts(accounts, R.id.user_name));

        // Position 1 is 张小明. Its row asks for confirmation, and the dialog's btn_p performs the
        // switch.
        accounts.findViewHolderForAdapterPosition(1).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_p).performClick();
        waitFor("the home screen to show the other user", () -> text(home, R.id.user_name).equals("张小明"));
        assertTrue(db().findById(DB_USER.class, 3).getIsLogin());
        assertFalse(db().findById(DB_USER.class, 4).getIsLogin());
        assertEquals(Arrays.asList("张小明", "李华"), texts(accounts, R.id.user_name));
        tap(settings.findViewById(R.id.settings_current_user));
        assertEquals("张小明", ShadowToast.getTextOfLatestToast());

        // back to the home screen
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor("张小明's courses", () -> texts(courses, R.id.course_name).equals(Arrays.asList("高等数学（上）", "中国古代文学", "大学英语写作")));
    }

    @Test
    public void aboutUsShowsTheInstalledVersionWhenThereIsNoUpdate() throws Exception {
        MainActivity home = startApp();
        tap(openSettings(home).findViewById(R.id.settings_about_us));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                started(AboutUsActivity.class)).setup().get();
        // The expected labels are built from the installed package's versionName, so the test
        // holds for any version. With no newer release, both labels show the same version, and
        // tapping update toasts that the app is current.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertFalse(version.isEmpty());
        assertEquals("当前版本V " + version, text(about, R.id.app_version));
        assertEquals("V " + version, text(about, R.id.app_version_new));
        tap(about.findViewById(R.id.settings_update));
        assertEquals("当前已是最新版!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the view with that id in the activity, then calls SiteTest's idle before returning.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void back(MainActivity home) {
        // Only the ACTION_DOWN event is given, straight to onKeyDown, so MainActivity's own key
        // handling is what gets exercised.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static Fragment shownFragment(MainActivity home) {
        // The fragment currently in frame_layout, the container the drawer items replace.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    /**
     * Clicks the drawer's settings item, then builds a SettingsActivity from the intent it
     * started. Robolectric does not launch started activities by itself.
     */
    private static SettingsActivity openSettings(MainActivity home) {
        click(home, R.id.settings);
        return Robolectric.buildActivity(SettingsActivity.class, started(SettingsActivity.class)).setup().get();
    }

    private static void logout(MainActivity home) {
        // Logout needs the confirm dialog's positive button btn_p, after which the drawer must
        // show the guest name.
        click(home, R.id.logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_p).performClick();
        idle();
        assertEquals("访客", text(home, R.id.user_name));
    }

    /** Makes the site refuse the app's site account, as after its password was changed there. */
    private void refuseSiteAccount() throws Exception {
        if (field(site, "state") == null) {
            // the site runs in another class loader of this JVM: start one here to reach its state
            MoodleSite.stop();
            site = MoodleSite.start();
        }
        // Every site user whose username equals the app's site_root_name string gets its password
        // set to "changed". The app's next sign-in as that account is then refused.
        for (Object user : ((Map<?, ?>) field(field(site, "state"), "users")).values()) {
            if (RuntimeEnvironment.getApplication().getString(R.string.site_root_name).equals(field(user, "username"))) {
                Field password = user.getClass().getDeclaredField("password");
                password.setAccessible(true);
                password.set(user, "changed");
            }
        }
    }
}
