/*
 * Robolectric tests that log student1 in, open 高等数学（上） from the course library and walk its
 * CourseContent tabs, pages, folders, resources and video. Each activity the app starts is built
 * from the captured intent. Downloads are watched through the DownloadManager singleton and
 * through the download centre's rows, whose state text changes as tasks run. The @Before step
 * clears that singleton so each test works with a manager of its own app. The helpers read the
 * tabs' expandable lists by reflection, tap modules by flat position, read drawables back as
 * resource ids, and walk a dialog's view tree for its texts and buttons.
 */
package cn.belvitia.kmoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.belvitia.kmoodle.myapp.MainActivity;
import cn.belvitia.kmoodle.myapp.account.SettingsActivity;
import cn.belvitia.kmoodle.myapp.media.DownloadActivity;
import cn.belvitia.kmoodle.myapp.media.FolderActiviy;
import cn.belvitia.kmoodle.myapp.media.PageActivity;
import cn.belvitia.kmoodle.myapp.media.ResourceActivity;
import cn.belvitia.kmoodle.myapp.media.VideoActivity;
import cn.belvitia.kmoodle.myapp.school.CourseContent;
import cn.belvitia.kmoodle.myapp.school.CourseSummary;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.downloadUtils.DownloadManager;
import cn.belvitia.model.downloadUtils.DownloadState;

import com.andexert.library.RippleView;
import com.eftimoff.androipathview.PathView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moodlesite.MoodleSite;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Course content, pages, folders and resources, video and the download centre, reached from the
 * course page of an enrolled user.
 */
public class ContentJobsTest extends SiteTest {

    /**
     * Set by openCourseContent and used later to reach the drawer's settings item.
     */
    MainActivity home;

    @Before
    public void forgetDownloads() throws Exception {
        // The singleton keeps the database of the app of an earlier test.
        Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void courseContentListsTheVisibleSectionsPerTabAndALabelOpensItsDialog() throws Exception {
        // The four tabs are compared by title and in order. Each tab's tree is then compared as
        // one string, with every section followed by its modules and their icon names.
        CourseContent content = openCourseContent();
        TabLayout tabs = content.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("随堂讲义", "视频课堂", "资源专区", "其他文件"), titles);

        // 第三章 is hidden; pages list every visible section, the other tabs only those with such modules.
        assertEquals("[第一章 函数与极限: 1.1 函数的概念 module_page, 第二章 导数与微分: 2.1 导数的定义 module_page]",
                tree(content, "handoutsListView"));
        assertEquals("[第一章 函数与极限: 课程导学视频 module_url, 第二章 导数与微分: 参考网站 module_url]",
                tree(content, "videosListView"));
        assertEquals("[第一章 函数与极限: 第一章讲义 module_resource]", tree(content, "resourceListView"));
        assertEquals("[第一章 函数与极限: 第一章习题 module_folder 学习提示 module_label]", tree(content, "otherListView"));

        // Group 0, child 1 of the other tab is the label 学习提示. Tapping it opens a dialog holding
        // the label's text and a 我知道了 button.
        clickModule(content, "otherListView", 0, 1);
        String dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(dialog, dialog.contains("请在每章学习结束后完成对应习题，并在讨论区提问。") && dialog.contains("我知道了"));

        // A link that is no video goes to the system's viewer.
        clickModule(content, "videosListView", 1, 0);
        Intent view = started(null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.org/calculus/derivatives", view.getDataString());
    }

    @Test
    public void aPageIsDownloadedWithTheUsersTokenThenShownBetweenTheAssets() throws Exception {
        CourseContent content = openCourseContent();
        // On the first tap the page has no local copy, so the download centre is started rather
        // than the page.
        clickModule(content, "handoutsListView", 0, 0);
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class,
                started(DownloadActivity.class)).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        // A page's task is labelled with the section name plus /index.html, and its row reads 已完成
        // 100% once the download has finished.
        waitFor("the page to be downloaded", () -> "已完成 100%".equals(stateOf(list, "1.1 函数的概念/index.html")));
        DB_USER user = db().selector(DB_USER.class).where("isLogin", "=", true).findFirst();
        // The page URL must end with forcedownload=1 and the token of the logged-in user, found as
        // the DB_USER row with isLogin true.
        assertTrue(urlOf("1.1 函数的概念/index.html").endsWith("?forcedownload=1&token=" + user.getToken()));

        // With the copy on disk, the same tap now starts PageActivity. It must load loadpre.html,
        // then the downloaded index.html, then loaded.html, with the asset folder as base URL so
        // that relative references resolve there.
        clickModule(content, "handoutsListView", 0, 0);
        Intent toPage = started(PageActivity.class);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, toPage).setup().get();
        WebView web = page.findViewById(R.id.webView);
        String index = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>函数的概念</title></head><body>"
                + "<h2>函数的概念</h2><p>设 D 是一个非空数集，若对 D 中每个 x，按照对应法则 f 总有唯一确定的 y 与之对应，则称 y 是 x 的函数。</p></body></html>";
        assertEquals(asset(page, "loadpre.html") + index + asset(page, "loaded.html"),
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        // A local copy older than the site's is downloaded again, and then it is current.
        File config = new File(toPage.getStringExtra("path"), "config");
        // Writing time 1709500000 marks the local copy as older than the site's. The next tap
        // therefore downloads again, and the tap after that opens the page.
        String old = "{\"time\":1709500000}";
        Files.write(config.toPath(), old.getBytes("UTF-8"));
        clickModule(content, "handoutsListView", 0, 0);
        started(DownloadActivity.class);
        waitFor("the new copy", () -> "已完成 100%".equals(stateOf(list, "1.1 函数的概念/index.html")));
        clickModule(content, "handoutsListView", 0, 0);
        started(PageActivity.class);

        // A new copy that fails to come down leaves the old one stale.
        Files.write(config.toPath(), old.getBytes("UTF-8"));
        // Stopping the site makes the new download fail, and its row then begins with 下载失败. With
        // the config still stale, the next tap goes to the download centre again instead of to the
        // page.
        MoodleSite.stop();
        clickModule(content, "handoutsListView", 0, 0);
        started(DownloadActivity.class);
        waitFor("the download to fail", () -> stateOf(list, "1.1 函数的概念/index.html").startsWith("下载失败"));
        clickModule(content, "handoutsListView", 0, 0);
        started(DownloadActivity.class);
    }

    @Test
    public void folderAndResourceFilesAreListedDownloadedAndOpened() throws Exception {
        CourseContent content = openCourseContent();
        clickModule(content, "otherListView", 0, 0);
        Intent toFolder = started(FolderActiviy.class);
        ActivityController<FolderActiviy> folder = Robolectric.buildActivity(FolderActiviy.class, toFolder).setup();
        RecyclerView files = folder.get().findViewById(R.id.recyclerView);
        // Both files show the generic file_other icon and the not-yet-downloaded download_pre
        // status.
        assertEquals(Arrays.asList("exercise1.txt", "exercise2.txt"), texts(files, R.id.folder_name));
        assertEquals(Arrays.asList(R.drawable.file_other, R.drawable.file_other), images(files, R.id.folder_icon));
        assertEquals(Arrays.asList(R.drawable.download_pre, R.drawable.download_pre), images(files, R.id.folder_status));

        // Row 1 is exercise2.txt. Its first tap starts the download centre and saves the file
        // under the folder path taken from the intent.
        clickRow(files, 1);
        started(DownloadActivity.class);
        File exercise2 = new File(toFolder.getStringExtra("path"), "exercise2.txt");
        waitFor("the file to be downloaded", () -> downloaded(exercise2));
        assertEquals("习题 1-2：计算下列数列的极限。\n", new String(Files.readAllBytes(exercise2.toPath()), "UTF-8"));
        // The status icons are expected to change only after a pause and resume, and then only row
        // 1 turns to download_ok.
        folder.pause().resume();
        assertEquals(Arrays.asList(R.drawable.download_pre, R.drawable.download_ok), images(files, R.id.folder_status));
        clickRow(files, 1);
        Intent open = started(null);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(exercise2.getPath(), open.getData().getPath());
        assertEquals("application/*", open.getType());

        // The resource screen follows the same path with a single file, chapter1.txt.
        clickModule(content, "resourceListView", 0, 0);
        Intent toResource = started(ResourceActivity.class);
        ActivityController<ResourceActivity> resource = Robolectric.buildActivity(ResourceActivity.class, toResource).setup();
        RecyclerView resourceFiles = resource.get().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("chapter1.txt"), texts(resourceFiles, R.id.folder_name));
        clickRow(resourceFiles, 0);
        started(DownloadActivity.class);
        File chapter1 = new File(toResource.getStringExtra("path"), "chapter1.txt");
        waitFor("the resource to be downloaded", () -> downloaded(chapter1));
        resource.pause().resume();
        clickRow(resourceFiles, 0);
        open = started(null);
        assertEquals(chapter1.getPath(), open.getData().getPath());
        assertEquals("*/*", open.getType());
    }

    @Test
    public void aVideoStreamsThenIsDownloadedWithItsProgressPlaysLocallyAndIsDeleted() throws Exception {
        CourseContent content = openCourseContent();
        clickModule(content, "videosListView", 0, 0);
        Intent toVideo = started(VideoActivity.class);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, toVideo).setup().get();
        VideoView player = video.findViewById(R.id.videoView);
        assertEquals("课程导学视频", text(video, R.id.video_title));
        // Before any download, the player is handed the module's remote URL.
        assertEquals("https://lms.example/media/intro.mp4", shadowOf(player).getVideoPath());
        // Autoplay is off by default. (The screen resumes the view after starting it, so the shadow's
        // previous state tells whether it was started.)
        assertTrue(shadowOf(player).getPrevVideoState() != ShadowVideoView.START);

        // Tapping download shows a confirm dialog. Accepting it queues the task, and the status
        // icon turns to download_doing at once.
        tap(video.findViewById(R.id.video_download_btn));
        clickButton(ShadowDialog.getLatestDialog(), video.getString(R.string.dialog_download_ok));
        assertEquals(R.drawable.download_doing, imageOf(video.findViewById(R.id.download_status)));
        // Tapped again while the download runs, it shows the task's progress.
        tap(video.findViewById(R.id.video_download_btn));
        Dialog progress = ShadowDialog.getLatestDialog();
        List<String> shown = texts(progress.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("课程导学视频.mp4") && shown.contains("等待中 0%"));
        // The progress dialog's list button starts the download centre, which is built here so the
        // task can be watched until it finishes.
        clickButton(progress, video.getString(R.string.dialog_download_list));
        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class,
                started(DownloadActivity.class)).setup().get();
        RecyclerView list = downloads.findViewById(R.id.recyclerView);
        waitFor("the video to be downloaded", () -> "已完成 100%".equals(stateOf(list, "课程导学视频.mp4")));

        // With autoplay switched on in the settings, the local copy plays at once.
        home.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                started(SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.switch_autoplay).performClick();
        // A new VideoActivity from the same intent finds autoplay on and a local copy. The path
        // must end in KMoodle/file/ plus the title with no extension, the file must hold 1048576
        // bytes (1024 × 1024), and playback must have been started.
        video = Robolectric.buildActivity(VideoActivity.class, toVideo).setup().get();
        player = video.findViewById(R.id.videoView);
        String local = shadowOf(player).getVideoPath();
        assertTrue(local, local.endsWith("/KMoodle/file/课程导学视频") && new File(local).length() == 1048576);
        assertEquals(ShadowVideoView.START, shadowOf(player).getPrevVideoState());
        assertEquals(R.drawable.download_ok, imageOf(video.findViewById(R.id.download_status)));

        // With a local copy present, the download button offers deletion. Confirming removes the
        // file, starts VideoActivity again with the same entity extra and finishes this one.
        tap(video.findViewById(R.id.video_download_btn));
        clickButton(ShadowDialog.getLatestDialog(), video.getString(R.string.dialog_ok));
        assertFalse(new File(local).exists());
        assertEquals(toVideo.getStringExtra("entity"), started(VideoActivity.class).getStringExtra("entity"));
        assertTrue(video.isFinishing());
    }

    /** Logs student1 in, opens 高等数学（上） from the course library and presses 学习. */
    private CourseContent openCourseContent() throws Exception {
        home = startApp();
        login(home, "student1", "Student1!");
        RecyclerView hot = home.findViewById(R.id.recyclerView_school_course);
        waitFor("the hot courses", () -> texts(hot, R.id.course_name).contains("高等数学（上）"));
        clickRow(hot, texts(hot, R.id.course_name).indexOf("高等数学（上）"));
        CourseSummary summary = Robolectric.buildActivity(CourseSummary.class, started(CourseSummary.class)).setup().get();
        RippleView learning = summary.findViewById(R.id.ripple_learning);
        View learningButton = summary.findViewById(R.id.learning_btn);
        waitFor("学习 to be enabled", () -> learningButton.getVisibility() == View.VISIBLE && learningButton.isEnabled());
        tap(learning);
        return Robolectric.buildActivity(CourseContent.class, started(CourseContent.class)).setup().get();
    }

    /**
     * Reads an asset in 4096-byte blocks and decodes it once as UTF-8, so the expected page text
     * comes from the same files the activity loads.
     */
    private static String asset(Activity activity, String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = activity.getAssets().open(name)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Each section of a tab with its modules' names and the icons they are drawn with. */
    private static String tree(CourseContent content, String tab) throws Exception {
        // Each group and child view is built by the adapter directly, not taken from what the list
        // shows, so collapsed sections are included. A child's icon is its PathView's SVG
        // resource, written as its entry name, for example module_page.
        ExpandableListView list = field(content, tab);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, true, null, list);
            StringBuilder s = new StringBuilder(((TextView) group.findViewById(R.id.unit_name)).getText() + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                int icon = ((PathView) child.findViewById(R.id.unit_icon)).getSvgResource();
                s.append(' ').append(((TextView) child.findViewById(R.id.chapter_name)).getText())
                        .append(' ').append(content.getResources().getResourceEntryName(icon));
            }
            groups.add(s.toString());
        }
        return groups.toString();
    }

    /** Opens a section of a tab and taps one of its modules. */
    private static void clickModule(CourseContent content, String tab, int group, int child) throws Exception {
        ExpandableListView list = field(content, tab);
        // A child has a flat position only while its group is expanded. Clicking that flat
        // position reaches the list's child-click handling, even with a null view.
        list.expandGroup(group);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, child);
    }

    private static List<Integer> images(RecyclerView list, int id) {
        List<Integer> images = new ArrayList<>();
        for (View row : rows(list))
            images.add(imageOf(row.findViewById(id)));
        return images;
    }

    private static int imageOf(ImageView image) {
        // Robolectric's shadow gives the resource id the drawable was created from, so icons
        // compare as R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The state the download centre shows for the task with the label (the last one listed, as a task started again keeps its row). */
    private static String stateOf(RecyclerView downloads, String label) {
        int row = texts(downloads, R.id.download_label).lastIndexOf(label);
        assertTrue(label + " is listed", row >= 0);
        return texts(downloads, R.id.download_state).get(row);
    }

    private static String urlOf(String label) {
        // Returns the URL of the first task with that label, and fails the test when there is
        // none.
        DownloadManager manager = DownloadManager.getInstance();
        for (int i = 0; i < manager.getDownloadListCount(); i++)
            if (manager.getDownloadInfo(i).getLabel().equals(label))
                return manager.getDownloadInfo(i).getUrl();
        throw new AssertionError("no download " + label);
    }

    /** Whether the download centre's task for the file has finished. */
    private static boolean downloaded(File file) {
        // Matches on the save path rather than the label. It gives false both when there is no
        // task yet and when the task has not finished, so waitFor keeps polling.
        DownloadManager manager = DownloadManager.getInstance();
        for (int i = 0; i < manager.getDownloadListCount(); i++)
            if (manager.getDownloadInfo(i).getFileSavePath().equals(file.getPath()))
                return manager.getDownloadInfo(i).getState() == DownloadState.FINISHED;
        return false;
    }

    private static void clickButton(Dialog dialog, String label) {
        // Clicks the first clickable TextView whose text equals the label, which includes Buttons
        // since Button extends TextView. When none matches, the error lists every text in the
        // dialog.
        View root = dialog.getWindow().getDecorView();
        List<View> all = new ArrayList<>();
        collect(root, all);
        for (View v : all) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(label) && v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label + " in " + texts(root));
    }

    private static List<String> texts(View root) {
        // Collects TextView texts in tree order, parent before children, which is the order
        // collect visits them.
        List<View> all = new ArrayList<>();
        collect(root, all);
        List<String> texts = new ArrayList<>();
        for (View v : all)
            if (v instanceof TextView)
                texts.add(((TextView) v).getText().toString());
        return texts;
    }

    private static void collect(View view, List<View> into) {
        // Depth-first, in pre-order: a view is added before any of its descendants.
        into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), into);
    }
}
