package cn.belvitia.kmoodle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.belvitia.kmoodle.myapp.MainActivity;
import cn.belvitia.kmoodle.myapp.WelcomeActivity;
import cn.belvitia.kmoodle.myapp.account.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import moodlesite.MoodleSite;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Logs in through the drawer's avatar and the login screen, and waits for the drawer to show the user. */
    public static void login(MainActivity home, String username, String password) {
        LoginActivity login = openLogin(home);
        ((EditText) login.findViewById(R.id.edit_username)).setText(username);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        waitFor("the login", login::isFinishing);
        waitFor("the drawer to show the user", () -> !text(home, R.id.user_name).equals("访客"));
    }

    public static LoginActivity openLogin(MainActivity home) {
        home.findViewById(R.id.user_icon).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The texts of the views with the given id in every item of a list, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    public static List<String> texts(RecyclerView list, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static <T extends View> T find(View root, int id) {
        return root.findViewById(id);
    }
}
