/*
 * Starts the app from the launcher and checks the guest drawer and the hot course list served by
 * the site.
 */
package cn.belvitia.kmoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import cn.belvitia.kmoodle.myapp.MainActivity;

import org.junit.Test;

public class StartTest extends SiteTest {

    @Test
    public void launcherOpensTheHomeScreenWithTheGuestDrawerAndTheCourseLibrary() {
        MainActivity home = startApp();
        assertEquals("访客", text(home, R.id.user_name));
        assertEquals("点击头像登陆", text(home, R.id.user_email));
        RecyclerView hot = home.findViewById(R.id.recyclerView_school_course);
        // The course list fills asynchronously, so this runs the main looper until items arrive;
        // checking the texts at once would see an empty adapter.
        waitFor("the hot courses", () -> hot.getAdapter().getItemCount() > 0);
        assertTrue(texts(hot, R.id.course_name).contains("数据结构"));
    }
}
