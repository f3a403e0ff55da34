package cn.belvitia.kmoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myapp.MainActivity;
import cn.belvitia.kmoodle.myapp.WelcomeActivity;
import cn.belvitia.kmoodle.myapp.account.LoginActivity;

import com.andexert.library.RippleView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import moodlesite.MoodleSite;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

/**
 * Runs the app under Robolectric against the stand-in site, which each test starts from its data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {

    protected MoodleSite site;

    @Before
    public void startSite() {
        site = MoodleSite.start();
        site.reset();
    }

    /** Runs the main looper, where xUtils answers, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and follows it to the home screen. */
    public static MainActivity startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor("the home screen to be started", () -> shadowOf(welcome).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
    }

    /** Logs in through the drawer's avatar and the login screen, and waits for the drawer to show the user. */
    public static void login(MainActivity home, String username, String password) {
        LoginActivity login = openLogin(home);
        type(login, username, password);
        waitFor("the login", login::isFinishing);
        waitFor("the drawer to show the user", () -> !text(home, R.id.user_name).equals("访客"));
    }

    /** Types the account into the login screen and presses 登录. */
    public static void type(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    public static LoginActivity openLogin(MainActivity home) {
        home.findViewById(R.id.user_icon).performClick();
        return Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
    }

    /** Every item of a list, bound as its adapter binds it. */
    @SuppressWarnings("unchecked")
    public static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The texts of the views with the given id in every item of a list. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list))
            texts.add(text(row, id));
        return texts;
    }

    /** The texts of the views with the given id in the rows that the next frame lays out on screen. */
    public static List<String> shown(RecyclerView list, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse("the list is never laid out again", list.isLayoutRequested());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the app started, from any of its contexts; checked against the expected one when given. */
    public static Intent started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        if (screen != null)
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Clicks a list row as its adapter binds it. */
    public static void clickRow(RecyclerView list, int row) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        holder.itemView.performClick();
        idle();
    }

    /**
     * Pulls a list down: the layout shows its spinner and calls its refresh listener, and then half a second
     * passes, as long as the lists wait before they reload.
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        swipe.setRefreshing(true);
        SwipeRefreshLayout.OnRefreshListener listener = field(swipe, SwipeRefreshLayout.class, "mListener");
        listener.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The app's database. */
    public static DbManager db() {
        return x.getDb(((MyApplication) RuntimeEnvironment.getApplication()).getDaoConfig());
    }

    /** Turns every network of the device on or off. */
    public static void network(NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : manager.getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(state);
    }

    /** Taps a ripple button: the ripple runs its frames and then tells its listener. */
    public static void tap(RippleView ripple) throws Exception {
        assertTrue("the button is enabled", ripple.isEnabled());
        ripple.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 1000 && (Boolean) field(ripple, RippleView.class, "animationRunning"); frame++)
            ripple.draw(canvas);
        assertFalse("the ripple ended", field(ripple, RippleView.class, "animationRunning"));
        idle();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static <T> T field(Object owner, String name) throws Exception {
        return field(owner, owner.getClass(), name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, Class<?> declaring, String name) throws Exception {
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
