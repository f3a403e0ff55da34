/*
 * Exercises the course screens end to end under Robolectric: each test starts the main activity,
 * waits for lists filled from the site, clicks rows and reads back the intents those clicks start.
 * Those intents carry the chosen course or category as JSON in the "entity" extra, which GsonJson
 * parses back for the checks. Private fragment and presenter state is reached by reflection, so
 * lists can be emptied before a refresh or model calls counted. Network state and
 * MoodleSite.stop() drive the offline and failure paths. The helpers at the end open a course
 * page, turn its enrolment buttons into one string, switch to the category tab and read the HTML
 * given to a WebView.
 */
package cn.belvitia.kmoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.belvitia.kmoodle.myapp.MainActivity;
import cn.belvitia.kmoodle.myapp.home.CalendarEvent;
import cn.belvitia.kmoodle.myapp.home.CourseLib;
import cn.belvitia.kmoodle.myapp.home.MyCourse;
import cn.belvitia.kmoodle.myapp.school.CategoryActivity;
import cn.belvitia.kmoodle.myapp.school.CourseSummary;
import cn.belvitia.model.action.MainAction.CourseLibModel;
import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.utils.EntityOperateTools;
import cn.belvitia.model.utils.GsonJson;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moodlesite.MoodleSite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseJobsTest extends SiteTest {

    /**
     * Covers the library tab as loaded: free courses, categories and hot courses. It checks the
     * icon URL each clicked row passes on, then makes two pulls, one online and one offline with
     * no stored categories.
     */
    @Test
    public void courseLibraryShowsOpenCoursesAndCategoriesWithIconsAndRefreshes() throws Exception {
        MainActivity home = startApp();
        RecyclerView hot = home.findViewById(R.id.recyclerView_school_course);
        RecyclerView free = home.findViewById(R.id.recyclerView_free_course);
        // Only the hot list is waited on, so the free list and the categories read below must be
        // filled by the same load.
        waitFor("the course library", () -> hot.getAdapter().getItemCount() > 0);
        RecyclerView categories = categoryTab(home);
        assertEquals(Arrays.asList("Python 程序设计入门", "大学英语写作"), texts(free, R.id.course_name));
        assertEquals(Arrays.asList("开放课程", "理工学院", "人文学院", "计算机系"), texts(categories, R.id.category_name));
        // The entry named 在线学习平台 must be kept out of the hot list.
        assertFalse(texts(hot, R.id.course_name).contains("在线学习平台"));

        clickRow(hot, 0);
        // The course goes to the next screen as JSON in "entity", so its icon URL must survive the
        // trip through GsonJson.
        Intent course = started(null);
        assertEquals("https://lms.example/pluginfile.php/42/course/summary/math.png",
                GsonJson.parseJson(course.getStringExtra("entity"), DB_COURSE_SUMMARY.class).getIconurl());
        clickRow(categories, 0);
        Intent category = started(null);
        assertEquals("https://lms.example/pluginfile.php/31/coursecat/description/open.png",
                GsonJson.parseJson(category.getStringExtra("entity"), DB_COURSE_CATEGORY.class).getIconurl());

        // The user pulls the list down: the emptied lists fill again from the site and the spinner stops.
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreashLayout);
        // The two lists are emptied through reflection so that any rows counted after the pull can
        // only have come from the refresh.
        CourseLib lib = fragment(home, CourseLib.class);
        ((List<?>) field(lib, "freeCourseList")).clear();
        ((List<?>) field(lib, "schoolCourseList")).clear();
        // The courses are asked for once per pull.
        Object presenter = field(lib, "presenter");
        CourseLibModel model = field(presenter, "model");
        // A one-slot array lets the lambda below count calls while the captured variable stays
        // effectively final.
        int[] asked = {0};
        Field modelField = presenter.getClass().getDeclaredField("model");
        modelField.setAccessible(true);
        // The presenter's model is swapped for a dynamic proxy that forwards every call to the
        // real model and counts only getCategory. Proxy can only implement interfaces, so this
        // depends on CourseLibModel being one.
        modelField.set(presenter, Proxy.newProxyInstance(model.getClass().getClassLoader(),
                new Class<?>[]{CourseLibModel.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getCategory"))
                        asked[0]++;
                    return method.invoke(model, args);
                }));
        pull(swipe);
        waitFor("the refresh", () -> !swipe.isRefreshing());
        assertEquals(2, free.getAdapter().getItemCount());
        assertEquals(7, hot.getAdapter().getItemCount());
        // Exactly one getCategory per pull; a second call would mean the refresh asked for the
        // courses twice.
        assertEquals(1, asked[0]);

        // Offline with no open-course category stored, a pull shows no open courses and the rest.
        db().delete(DB_COURSE_CATEGORY.class);
        network(NetworkInfo.State.DISCONNECTED);
        pull(swipe);
        waitFor("the refresh", () -> !swipe.isRefreshing());
        // With the stored categories gone and no network, the free list drops to 0 while the hot
        // list keeps its 7 rows, so the hot courses do not depend on the open-course category.
        assertEquals(0, free.getAdapter().getItemCount());
        assertEquals(7, hot.getAdapter().getItemCount());
    }

    /**
     * Runs the entity tools on hand-built objects, without the app. A summary loses all its img
     * tags, and a category whose description holds only a link gets an empty icon URL.
     */
    @Test
    public void courseIconsAreTheImagesOfTheTextAndSummariesLoseEveryImage() {
        DB_COURSE_SUMMARY course = new DB_COURSE_SUMMARY();
        course.setFormat("topics");
        // The newline between the second and third images checks that stripping reaches past the
        // first line: three images become "<p>一二\n三</p>".
        course.setSummary("<p><img src=\"https://lms.example/a.png\" />一<img src=\"https://lms.example/b.png\" />二\n"
                + "<img src=\"https://lms.example/c.png\" />三</p>");
        new EntityOperateTools().addSummaryIcon(new ArrayList<>(Arrays.asList(course)));
        assertEquals("<p>一二\n三</p>", course.getSummary());

        DB_COURSE_CATEGORY category = new DB_COURSE_CATEGORY();
        category.setDescription("<p>见 <a href=\"http://www.example.org/page\">网站</a></p>");
        new EntityOperateTools().addCategoryIcon(Arrays.asList(category));
        // The icon URL is expected to be the empty string, not null, when the description has no
        // image.
        assertEquals("", category.getIconurl());
    }

    /**
     * Category row 1 starts CategoryActivity. Built from that same intent, it lists two courses,
     * and its second row opens CourseSummary for the course with id 3.
     */
    @Test
    public void categoryListsItsCoursesAndOpensTheCoursePage() {
        MainActivity home = startApp();
        RecyclerView hot = home.findViewById(R.id.recyclerView_school_course);
        waitFor("the course library", () -> hot.getAdapter().getItemCount() > 0);
        RecyclerView categories = categoryTab(home);
        clickRow(categories, 1);
        Intent intent = started(null);
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());

        // Robolectric records started activities without running them, so the test builds the
        // category screen itself from the captured intent; setup() takes it through create, start
        // and resume.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView list = category.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("高等数学（上）", "大学物理"), texts(list, R.id.course_name));
        clickRow(list, 1);
        Intent course = started(null);
        assertEquals(CourseSummary.class.getName(), course.getComponent().getClassName());
        assertEquals(3, GsonJson.parseJson(course.getStringExtra("entity"), DB_COURSE_SUMMARY.class).getId());
    }

    /**
     * Covers a course page seen by a guest. The overview and structure are HTML in WebViews, and
     * both buttons are disabled. The two expand toggles switch between MATCH_PARENT and a fixed
     * height, back collapses the structure, and sharing goes through a chooser.
     */
    @Test
    public void coursePageShowsOverviewStructureGuestStateExpandCollapseAndShare() {
        MainActivity home = startApp();
        RecyclerView hot = home.findViewById(R.id.recyclerView_school_course);
        waitFor("the hot courses", () -> hot.getAdapter().getItemCount() > 0);
        CourseSummary page = openCourse(home, hot, 0);

        assertTrue(loaded(page, R.id.course_overview).contains("本课程共 16 周"));
        String structure = loaded(page, R.id.course_structure);
        assertTrue(structure.contains("第一章 函数与极限") && structure.contains("第三章 积分"));
        // The section named 常规 must be left out of the structure.
        assertFalse(structure.contains("常规"));
        assertEquals("选课(未登录)", text(page, R.id.enroll_btn));
        assertFalse(page.findViewById(R.id.enroll_btn).isEnabled());
        assertFalse(page.findViewById(R.id.learning_btn).isEnabled());

        View overview = page.findViewById(R.id.overview_layout);
        page.findViewById(R.id.course_overview_expand).performClick();
        assertEquals("点击收起", text(page, R.id.course_overview_expand));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overview.getLayoutParams().height);
        page.findViewById(R.id.course_overview_expand).performClick();
        // Collapsing returns the overview to a fixed 200, not to its content height.
        assertEquals(200, overview.getLayoutParams().height);
        page.findViewById(R.id.course_structur_expand).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.findViewById(R.id.structure_layout).getLayoutParams().height);
        // With the structure expanded, back collapses it to 450 and sets the toggle text back to
        // 点击展开.
        page.onBackPressed();
        assertEquals("点击展开", text(page, R.id.course_structur_expand));
        assertEquals(450, page.findViewById(R.id.structure_layout).getLayoutParams().height);

        page.findViewById(R.id.fab_share).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The share button starts a chooser, so the ACTION_SEND intent is nested inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the course URL for id 2, a newline, then a line naming the course's
        // short name.
        assertEquals("https://lms.example/course/view.php?id=2\n关于MATH101的信息", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * As student1, courses 0 and 1 show their enrolment states and course 2 is then enrolled from
     * its page. My courses grows from three entries to four, including 数据结构 with its count, and an
     * offline pull shows the stored four in order.
     */
    @Test
    public void myCoursesListTheEnrolmentsAndTheCoursePageEnrolsAUser() throws Exception {
        MainActivity home = startApp();
        login(home, "student1", "Student1!");
        RecyclerView hot = home.findViewById(R.id.recyclerView_school_course);
        waitFor("the hot courses", () -> hot.getAdapter().getItemCount() > 0);
        assertEquals("已选课+学习", state(openCourse(home, hot, 0)));
        assertEquals("不可选课", state(openCourse(home, hot, 1)));
        // The intent for course 2 is kept now, but its page is built only after my courses is
        // read, so the list is checked before the enrolment.
        clickRow(hot, 2);
        Intent dataStructures = started(null);

        home.findViewById(R.id.my_course).performClick();
        // Idling the main looper lets the fragment switch started by the click finish before
        // fragment() looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        View mine = fragment(home, MyCourse.class).getView();
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        waitFor("my courses", () -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("高等数学（上）", "中国古代文学", "大学英语写作"), texts(list, R.id.course_name));
        assertEquals(Arrays.asList("选课人数：3", "选课人数：3", "选课人数：2"), texts(list, R.id.course_count));

        CourseSummary page = Robolectric.buildActivity(CourseSummary.class, dataStructures).setup().get();
        waitFor("the enrolment state", () -> page.findViewById(R.id.card_enroll).getVisibility() == View.VISIBLE);
        assertEquals("选课", text(page, R.id.enroll_btn));
        assertTrue(page.findViewById(R.id.enroll_btn).isEnabled());
        // tap sends real touch events, so the ripple view's own touch handling must turn them into
        // the click that enrols.
        tap(page.findViewById(R.id.ripple_enroll));
        waitFor("the enrolment", () -> text(page, R.id.enroll_btn).equals("已选课"));
        assertTrue(page.findViewById(R.id.learning_btn).isEnabled());

        pull(mine.findViewById(R.id.swipeRefreashLayout));
        waitFor("the refreshed list", () -> list.getAdapter().getItemCount() == 4);
        assertTrue(texts(list, R.id.course_name).contains("数据结构"));
        // 数据结构 is found by name, and its count is read at that same row.
        assertEquals("选课人数：3", texts(list, R.id.course_count).get(texts(list, R.id.course_name).indexOf("数据结构")));
        clickRow(list, 0);
        Intent course = started(null);
        assertEquals(CourseSummary.class.getName(), course.getComponent().getClassName());
        assertEquals(2, GsonJson.parseJson(course.getStringExtra("entity"), DB_COURSE_SUMMARY.class).getId());

        // offline a pull shows the stored list again and the spinner stops
        network(NetworkInfo.State.DISCONNECTED);
        SwipeRefreshLayout swipe = mine.findViewById(R.id.swipeRefreashLayout);
        pull(swipe);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        // Offline, the stored list comes back in the order shown before, with 数据结构 second.
        assertEquals(Arrays.asList("高等数学（上）", "数据结构", "中国古代文学", "大学英语写作"), shown(list, R.id.course_name));
    }

    /**
     * The site is stopped before the tap, so the enrolment request fails. The page must show the
     * 选课失败 toast, dismiss its dialog and leave the button enabled with the label unchanged.
     */
    @Test
    public void enrolmentTheSiteCannotTakeLeavesTheCourseEnrollable() throws Exception {
        MainActivity home = startApp();
        login(home, "student1", "Student1!");
        RecyclerView hot = home.findViewById(R.id.recyclerView_school_course);
        waitFor("the hot courses", () -> hot.getAdapter().getItemCount() > 0);
        CourseSummary page = openCourse(home, hot, 2);
        assertEquals("选课", state(page));

        MoodleSite.stop();
        tap(page.findViewById(R.id.ripple_enroll));
        waitFor("the failure", () -> "选课失败".equals(ShadowToast.getTextOfLatestToast()));
        // The dialog shown for the request must no longer be showing once the failure is reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("选课", state(page));
        assertTrue(page.findViewById(R.id.enroll_btn).isEnabled());
    }

    /**
     * Calendar events split into past, current and coming lists. The three RecyclerViews are read
     * by reflection, and the test waits until all three hold rows. 数据结构上机 must not count as
     * current, and tapping 小组讨论 opens a dialog with its details.
     */
    @Test
    public void calendarShowsPastCurrentAndComingEventsAndTheirDetails() throws Exception {
        MainActivity home = startApp();
        login(home, "student1", "Student1!");
        home.findViewById(R.id.calendar_event).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarEvent calendar = fragment(home, CalendarEvent.class);
        RecyclerView past = field(calendar, "pastRecycler");
        RecyclerView current = field(calendar, "currentRecycler");
        RecyclerView coming = field(calendar, "comingRecycler");
        waitFor("the events", () -> past.getAdapter().getItemCount() > 0
                && current.getAdapter().getItemCount() > 0 && coming.getAdapter().getItemCount() > 0);
        assertTrue(texts(past, R.id.event_name).contains("复习高数第一章"));
        assertTrue(texts(current, R.id.event_name).containsAll(Arrays.asList("小组讨论", "图书馆还书")));
        assertTrue(texts(coming, R.id.event_name).containsAll(Arrays.asList("英语四级报名", "假期安排")));
        assertFalse(texts(current, R.id.event_name).contains("数据结构上机"));

        int row = texts(current, R.id.event_name).indexOf("小组讨论");
        clickRow(current, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertEquals("图书馆三楼讨论室。", ((android.widget.TextView) content.findViewById(R.id.event_description)).getText().toString().trim());
        // Only the start of the start time is checked, because the date depends on when the events
        // were made.
        assertTrue(((android.widget.TextView) content.findViewById(R.id.event_start)).getText().toString().startsWith("开始时间：20"));
        // A one-hour event shows its minutes even when they are zero.
        assertEquals("持续时间：1小时0分钟", ((android.widget.TextView) content.findViewById(R.id.event_duration)).getText().toString());
    }

    // ---- helpers ----

    private static CourseSummary openCourse(android.app.Activity from, RecyclerView list, int row) {
        // Clicks the row, checks that it targets CourseSummary and builds that page. The visible
        // enrolment card marks the point where the enrolment state has been loaded.
        clickRow(list, row);
        Intent intent = started(null);
        assertEquals(CourseSummary.class.getName(), intent.getComponent().getClassName());
        CourseSummary page = Robolectric.buildActivity(CourseSummary.class, intent).setup().get();
        waitFor("the enrolment state", () -> page.findViewById(R.id.card_enroll).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String state(CourseSummary page) {
        // The enroll label plus "+学习" when learning is enabled, so for example "已选课+学习" means
        // enrolled and able to learn, and "不可选课" means neither.
        return text(page, R.id.enroll_btn) + (page.findViewById(R.id.learning_btn).isEnabled() ? "+学习" : "");
    }

    private static RecyclerView categoryTab(MainActivity home) {
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.recyclerView_school_category);
    }

    private static String loaded(CourseSummary page, int id) {
        // Reads the shadow's record of the last loadDataWithBaseURL call, so it only sees HTML the
        // page hands over that way.
        return shadowOf((WebView) page.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }
}
