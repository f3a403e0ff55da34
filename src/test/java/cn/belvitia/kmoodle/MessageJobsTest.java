/*
 * Drives the 交流 screens as logged-in users and also talks to the site directly over HTTP as other
 * users. Those direct calls send messages, mark them read and read them back, either to set up a
 * conversation before the app looks or to check what the app stored. A request tracker registered
 * with xUtils' UriRequestFactory records which web-service functions the app got answers for. It
 * can stop the site after a chosen one, and @After unregisters it. Screen helpers open 交流 after a
 * login, render contact groups, suggestions and chat rows as strings, and tap views with touch
 * events.
 */
package cn.belvitia.kmoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cn.belvitia.kmoodle.myapp.MainActivity;
import cn.belvitia.kmoodle.myapp.communicate.BlockFragment;
import cn.belvitia.kmoodle.myapp.communicate.ChatRoom;
import cn.belvitia.kmoodle.myapp.communicate.CommunicateActivity;
import cn.belvitia.kmoodle.myapp.communicate.ContactFragment;
import cn.belvitia.kmoodle.myapp.communicate.MessageFragment;
import cn.belvitia.model.config.SiteConfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import moodlesite.MoodleSite;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.xutils.http.RequestParams;
import org.xutils.http.app.RequestTracker;
import org.xutils.http.request.UriRequest;
import org.xutils.http.request.UriRequestFactory;

/** 交流: its tabs, the message list, contacts, blocked users, the user search and a chat, against the stand-in site. */
public class MessageJobsTest extends SiteTest {

    /**
     * Each tab selection sets the action bar title and shows the selected icon for that tab, while
     * the tab left behind gets its plain icon back. Contacts come in three groups with counts and
     * names. The block tab lists one user, with sys_msg hidden and the list kept on an offline
     * pull.
     */
    @Test
    public void tabsMoveTitleAndIconsAndShowContactsAndBlockedUsers() throws Exception {
        CommunicateActivity com = openCommunicate();
        TabLayout tabs = com.findViewById(R.id.tablayout);
        assertEquals("消息列表", com.getSupportActionBar().getTitle());
        assertEquals(R.drawable.commu_message_selected, iconOf(tabs, 0));

        tabs.getTabAt(1).select();
        idle();
        assertEquals("联系人", com.getSupportActionBar().getTitle());
        assertEquals(R.drawable.commu_message, iconOf(tabs, 0));
        assertEquals(R.drawable.commu_contact_selected, iconOf(tabs, 1));
        ExpandableListView contacts = fragment(com, ContactFragment.class).getView().findViewById(R.id.listView);
        // The test waits for all three groups, since the contact list may first appear with fewer.
        waitFor("the contact groups", () -> contacts.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals(Arrays.asList("在线 2: 王芳 陈晨", "离线 1: 李华", "陌生人 1: 赵磊"), groups(contacts));

        tabs.getTabAt(2).select();
        idle();
        assertEquals("屏蔽列表", com.getSupportActionBar().getTitle());
        assertEquals(R.drawable.commu_block_selected, iconOf(tabs, 2));
        assertEquals(R.drawable.commu_contact, iconOf(tabs, 1));
        View block = fragment(com, BlockFragment.class).getView();
        RecyclerView blocked = block.findViewById(R.id.recyclerView);
        waitFor("the blocked users", () -> blocked.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("刘洋"), texts(blocked, R.id.user_name));
        assertEquals(View.GONE, block.findViewById(R.id.sys_msg).getVisibility());

        // offline a pull shows the stored blocks again and the spinner stops
        network(NetworkInfo.State.DISCONNECTED);
        SwipeRefreshLayout swipe = block.findViewById(R.id.swipeRefreashLayout);
        pull(swipe);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        assertEquals(Arrays.asList("刘洋"), shown(blocked, R.id.user_name));
    }

    /**
     * As student2, the contact groups start with one member each. After student3 writes to user 4
     * and the list is pulled, the sender joins the strangers group. Every adapter change must have
     * come on the main thread.
     */
    @Test
    public void pullingTheContactsShowsAUserWhoHasJustWrittenAsAStranger() throws Exception {
        CommunicateActivity com = openCommunicate("student2", "Student2!");
        com.<TabLayout>findViewById(R.id.tablayout).getTabAt(1).select();
        View contact = fragment(com, ContactFragment.class).getView();
        ExpandableListView contacts = contact.findViewById(R.id.listView);
        List<String> before = Arrays.asList("在线 1: 王芳", "离线 1: 张小明", "陌生人 1: 刘洋");
        waitFor("the contact groups", () -> groups(contacts).equals(before));
        // on a device a list changed from another thread ends the app
        List<String> otherThreads = Collections.synchronizedList(new ArrayList<>());
        // The observer is added only after the first load, so only notifications from the refresh
        // are checked.
        contacts.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Only changes notified off the main looper are recorded, by thread name.
                if (Looper.myLooper() != Looper.getMainLooper()) otherThreads.add(Thread.currentThread().getName());
            }
        });

        send(token("student3", "Student3!"), 4, "你好，我是陈晨。");
        pull(contact.findViewById(R.id.swipeRefreashLayout));
        // Group 2 is the strangers; the new sender must appear after the one already there.
        waitFor("the new stranger", () -> groups(contacts).get(2).equals("陌生人 2: 刘洋 陈晨"));
        // The online and offline groups must come through the refresh unchanged.
        assertEquals(before.subList(0, 2), groups(contacts).subList(0, 2));
        waitFor("the spinner to stop", () -> !((SwipeRefreshLayout) contact.findViewById(R.id.swipeRefreashLayout)).isRefreshing());
        // Compared as a string so that a failure prints the names of the offending threads.
        assertEquals("[]", otherThreads.toString());
    }

    /**
     * The message list holds one row per contact with that contact's newest text and an unread
     * count, or an empty count when nothing is unread. A new message from student2 changes row 2's
     * text and count after a pull, and the row opens a chat titled with the contact's name.
     */
    @Test
    public void messageListShowsEachContactsNewestMessageRefreshesAndOpensTheChat() throws Exception {
        CommunicateActivity com = openCommunicate();
        RecyclerView rows = fragment(com, MessageFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor("the conversations", () -> rows.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList("王芳", "陈晨", "李华", "赵磊"), texts(rows, R.id.user_name));
        assertEquals(Arrays.asList("本周作业请在周五前提交。", "实验报告写完了吗？", "记得带上笔记。", "你好，我是赵磊，想借一下你的高数笔记。"),
                texts(rows, R.id.message_text));
        assertEquals(Arrays.asList("1条信息未读", "", "1条信息未读", "1条信息未读"), texts(rows, R.id.message_num));
        // The time is two-digit month and day, a space, then hours and minutes.
        assertTrue(texts(rows, R.id.message_time).get(0).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        send(token("student2", "Student2!"), 3, "图书馆见");
        pull(fragment(com, MessageFragment.class).getView().findViewById(R.id.swipeRefreashLayout));
        // The sender's row stays at index 2 while its text and unread count change, from 1 to 2.
        waitFor("the new message in the list", () -> texts(rows, R.id.message_text).get(2).equals("图书馆见"));
        assertEquals("2条信息未读", texts(rows, R.id.message_num).get(2));

        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent intent = shadowOf(com).getNextStartedActivity();
        assertEquals(ChatRoom.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so the chat can be destroyed at the end and not outlive the test.
        ActivityController<ChatRoom> room = Robolectric.buildActivity(ChatRoom.class, intent).setup();
        ChatRoom chat = room.get();
        assertEquals("李华", chat.getSupportActionBar().getTitle());
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor("the conversation", () -> chatTexts(list).size() == 4);
        assertEquals(Arrays.asList("他:明天一起去图书馆吗？", "我:好的，下午两点见。", "他:记得带上笔记。", "他:图书馆见"), chatTexts(list));
        room.destroy();
    }

    /**
     * A refresh that fails part way, or fully, must keep the stored conversations and still stop
     * the spinner.
     */
    @Test
    public void aFailedRefreshOfTheMessageListKeepsItAndStopsTheSpinner() throws Exception {
        View messages = fragment(openCommunicate(), MessageFragment.class).getView();
        RecyclerView rows = messages.findViewById(R.id.recyclerView);
        SwipeRefreshLayout swipe = messages.findViewById(R.id.swipeRefreashLayout);
        waitFor("the conversations", () -> rows.getAdapter().getItemCount() == 4);
        List<String> stored = texts(rows, R.id.message_text);

        // the connection drops once the contacts have come, so every message request fails
        followRequests("core_message_get_contacts");
        pull(swipe);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        assertEquals(stored, texts(rows, R.id.message_text));

        // the site is still gone, so the contacts request fails too
        pull(swipe);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
        assertEquals(stored, texts(rows, R.id.message_text));
    }

    /**
     * Typing into the search field asks the site for users matching the whole text. Choosing a
     * suggestion closes the search, and back with the search open closes it without finishing the
     * activity.
     */
    @Test
    public void searchOffersTheNamesOfMatchingUsers() throws Exception {
        CommunicateActivity com = openCommunicate();
        Toolbar toolbar = com.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        // The search view's first child holds the text field at index 0 and the suggestion
        // ListView at index 1, so this depends on that layout.
        ViewGroup search = (ViewGroup) ((ViewGroup) com.findViewById(R.id.search_view)).getChildAt(0);
        assertEquals(View.VISIBLE, com.findViewById(R.id.search_view).getVisibility());
        EditText field = (EditText) search.getChildAt(0);
        field.setText("李");
        ListView suggestions = (ListView) search.getChildAt(1);
        waitFor("the suggestions", () -> suggestions.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("李华"), shown(suggestions));

        // each keystroke asks the site again for the whole field and the screen keeps every answer; the bar shows what matches the field
        List<?> answers = field(com, "searchlist");
        field.setText("LUCY");
        waitFor("the site's answer", () -> answers.size() == 2);
        // With null nothing is dropped; tracking only lets the test wait for the site's answer to
        // 李明, which adds nothing to searchlist.
        followRequests(null);
        field.setText("李明");
        waitFor("the site's answer", () -> SiteAnswers.answered.contains("core_message_search_contacts"));
        // nobody is called 李明
        assertEquals(2, answers.size());
        assertEquals(Arrays.asList(), shown(suggestions));
        // Lower-case "lucy zheng" matches "Lucy Zheng", so the suggestions do not depend on case.
        field.setText("lucy zheng");
        waitFor("the site's answer", () -> answers.size() == 3);
        assertEquals(Arrays.asList("Lucy Zheng"), shown(suggestions));

        field.setText("李华");
        waitFor("the site's answer", () -> answers.size() == 4);
        // The ListView is given no row view; position 0 with id 0 is enough for the item listener.
        suggestions.performItemClick(null, 0, 0);
        assertEquals(View.GONE, com.findViewById(R.id.search_view).getVisibility());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        com.onBackPressed();
        assertEquals(View.GONE, com.findViewById(R.id.search_view).getVisibility());
        assertFalse(com.isFinishing());
    }

    /**
     * 陈晨 (student3) has written eleven messages that student1 has read, one student1 has not read yet, and
     * student1 has sent one more that 陈晨 has read, so the chat holds more than one page of history.
     */
    @Test
    public void chatShowsBothSidesMarksReadSendsReceivesAndLoadsOlderMessages() throws Exception {
        // Both tokens are got directly from the site. The sends to user 3 are marked read by
        // student1, so user 3 is student1 and 6 is 陈晨 in this test.
        String student1 = token("student1", "Student1!"), student3 = token("student3", "Student3!");
        String[] older = new String[11];
        for (int i = 0; i < 11; i++) older[i] = "旧消息" + (i + 1);
        // Each id returned by send is marked read by student1, with timeread 0.
        for (int id : send(student3, 3, older)) ws(student1, "core_message_mark_message_read", "messageid", "" + id, "timeread", "0");
        // student1's reply to 6 is marked read by 陈晨, and 还在吗？ below is left unread.
        ws(student3, "core_message_mark_message_read", "messageid", "" + send(student1, 6, "我看完了")[0], "timeread", "0");
        send(student3, 3, "还在吗？");

        CommunicateActivity com = openCommunicate();
        RecyclerView rows = fragment(com, MessageFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor("the conversations", () -> texts(rows, R.id.message_text).contains("还在吗？"));
        int row = texts(rows, R.id.user_name).indexOf("陈晨");
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        ActivityController<ChatRoom> room = Robolectric.buildActivity(ChatRoom.class, shadowOf(com).getNextStartedActivity()).setup();
        ChatRoom chat = room.get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The first page ends at 旧消息2: one earlier own message, ten of the old ones, then the two
        // newest. 旧消息1 and anything older must wait for a pull.
        List<String> expected = new ArrayList<>(Arrays.asList("我:写完了，晚上发给你。"));
        for (int i = 2; i <= 11; i++) expected.add("他:旧消息" + i);
        expected.addAll(Arrays.asList("我:我看完了", "他:还在吗？"));
        waitFor("the conversation", () -> chatTexts(list).equals(expected));
        // Once the chat is open, no unread message from 6 to 3 remains.
        assertEquals("[]", messages(student1, 6, 3, 0).toString());
        // marked read when it was seen, in seconds since 1970
        JsonObject seen = messages(student1, 6, 3, 1).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("还在吗？", seen.get("text").getAsString());
        // A value in milliseconds would be far above this bound, so the check also proves the unit
        // is seconds.
        assertTrue(seen.get("timeread").getAsLong() <= System.currentTimeMillis() / 1000);

        pull(chat.findViewById(R.id.swipeRefreashLayout));
        waitFor("an older message", () -> chatTexts(list).contains("他:旧消息1"));
        // The older page is added above, with 旧消息1 directly before 旧消息2.
        assertEquals(chatTexts(list).indexOf("他:旧消息2") - 1, chatTexts(list).indexOf("他:旧消息1"));
        // once the user's own messages run out, the page goes on with 陈晨's
        assertEquals("他:实验报告写完了吗？", chatTexts(list).get(0));

        View button = chat.findViewById(R.id.chat_send);
        EditText input = chat.findViewById(R.id.chat_message);
        // Tapping send with an empty field, and again after text was typed and cleared, must send
        // nothing.
        tap(button);
        input.setText("好的");
        input.setText("");
        tap(button);
        input.setText("周末见");
        tap(button);
        waitFor("the sent message", () -> chatTexts(list).get(chatTexts(list).size() - 1).equals("我:周末见"));
        // A sent message clears the input.
        assertEquals("", input.getText().toString());
        // the rows on screen, redrawn for other messages, show a time only where a freshly drawn row does
        List<String> times = texts(list, R.id.message_time);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // times is indexed by adapter position, so each visible child is matched through
        // getChildAdapterPosition, not by its index among the children.
        for (int i = 0; i < list.getChildCount(); i++)
            assertEquals(times.get(list.getChildAdapterPosition(list.getChildAt(i))), text(list.getChildAt(i), R.id.message_time));
        // Unread messages from 3 to 6 are what student1 has sent to 陈晨 that 陈晨 has not read yet.
        JsonElement sent = messages(student1, 3, 6, 0);
        // Only this one: the taps on the empty field sent nothing.
        assertEquals(1, sent.getAsJsonArray().size());
        assertEquals("周末见", sent.getAsJsonArray().get(0).getAsJsonObject().get("text").getAsString());

        send(student3, 3, "周末见！");
        // No pull is made here; the reply must reach the open chat on its own, and it must be
        // marked read at once.
        waitFor("the reply through the poll", () -> chatTexts(list).get(chatTexts(list).size() - 1).equals("他:周末见！"));
        assertEquals("[]", messages(student1, 6, 3, 0).toString());
        room.destroy();
    }

    /** 李华 has blocked 赵磊 (student4), whose message to 张小明 has been read: the site refuses his message to 李华. */
    @Test
    public void aMessageTheSiteRefusesIsNotShownAsSent() throws Exception {
        String student1 = token("student1", "Student1!");
        ws(student1, "core_message_mark_message_read", "messageid", "7", "timeread", "0");
        send(student1, 7, "可以，明天给你。");
        send(token("student2", "Student2!"), 7, "你好");

        CommunicateActivity com = openCommunicate("student4", "Student4!");
        RecyclerView rows = fragment(com, MessageFragment.class).getView().findViewById(R.id.recyclerView);
        // student4 has two conversations, one of them with 李华.
        waitFor("the conversations", () -> rows.getAdapter().getItemCount() == 2);
        rows.findViewHolderForAdapterPosition(texts(rows, R.id.user_name).indexOf("李华")).itemView.performClick();
        ActivityController<ChatRoom> room = Robolectric.buildActivity(ChatRoom.class, shadowOf(com).getNextStartedActivity()).setup();
        ChatRoom chat = room.get();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        waitFor("the conversation", () -> chatTexts(list).equals(Arrays.asList("他:你好")));

        EditText input = chat.findViewById(R.id.chat_message);
        input.setText("在吗");
        tap((View) chat.findViewById(R.id.chat_send));
        // snackbar_text is the text view of a design-library Snackbar, so finding it means one has
        // been shown.
        waitFor("the error", () -> chat.findViewById(R.id.snackbar_text) != null);
        assertEquals(Arrays.asList("他:你好"), chatTexts(list));
        assertEquals("在吗", input.getText().toString());
        room.destroy();
    }

    // ---- the app's screens ----

    static CommunicateActivity openCommunicate() {
        return openCommunicate("student1", "Student1!");
    }

    /**
     * Logs in on the home screen, clicks the contact entry and builds the 交流 activity from the
     * intent that click started, checking it is CommunicateActivity first.
     */
    static CommunicateActivity openCommunicate(String username, String password) {
        MainActivity home = startApp();
        login(home, username, password);
        home.findViewById(R.id.contact).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CommunicateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CommunicateActivity.class, intent).setup().get();
    }

    /** Each contact group as shown: its name, its count and its members. */
    static List<String> groups(ExpandableListView contacts) {
        ExpandableListAdapter groups = contacts.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < groups.getGroupCount(); g++) {
            // Views are built fresh with no view to reuse, so each group's members are read
            // whether or not it is expanded on screen.
            View group = groups.getGroupView(g, true, null, contacts);
            // For example "在线 2: 王芳 陈晨": the group name, a space, the count and a colon, then each
            // member's name after a space.
            StringBuilder row = new StringBuilder(text(group, R.id.group_name) + " " + text(group, R.id.group_num) + ":");
            for (int c = 0; c < groups.getChildrenCount(g); c++)
                row.append(" ").append(text(groups.getChildView(g, c, false, null, contacts), R.id.user_name));
            shown.add(row.toString());
        }
        return shown;
    }

    static List<Object> shown(ListView list) {
        List<Object> shown = new ArrayList<>();
        // These are the adapter's items, which the test compares with strings, not the rows drawn
        // on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i));
        return shown;
    }

    static int iconOf(TabLayout tabs, int i) {
        // The shadow drawable keeps the resource id it was made from, which is compared with the
        // R.drawable ids.
        return shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId();
    }

    /** The conversation as shown: "我:" for the user's messages, "他:" for the other side's. */
    static List<String> chatTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) {
            // A row counts as the user's own when chat_me is visible; otherwise the other side's
            // text view is read.
            boolean me = row.findViewById(R.id.chat_me).getVisibility() == View.VISIBLE;
            out.add(me ? "我:" + text(row, R.id.text_me) : "他:" + text(row, R.id.text_other));
        }
        return out;
    }

    /** A finger tap: only a clickable view turns it into a click. */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point, 50 ms apart, short enough to count as a tap and not
        // a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    // ---- the site, as another user's client or a second look would use it ----

    static String token(String username, String password) throws Exception {
        // Posts username, password and service to the token endpoint and returns the "token"
        // field. A reply without it fails here with a null pointer.
        return new JsonParser().parse(post(SiteConfig.SITE_URL + SiteConfig.SITE_TOKEN_SERVICE, "username", username,
                "password", password, "service", SiteConfig.MOODLE_PLUG_IN)).getAsJsonObject().get("token").getAsString();
    }

    static JsonElement ws(String token, String function, String... params) throws Exception {
        // Puts the token and function name first and the caller's pairs after them, so ws(t, "f",
        // "a", "1") posts wstoken=t, wsfunction=f, a=1.
        String[] all = Arrays.copyOf(new String[]{"wstoken", token, "wsfunction", function}, 4 + params.length);
        System.arraycopy(params, 0, all, 4, params.length);
        return new JsonParser().parse(post(SiteConfig.SITE_URL + SiteConfig.SITE_FUNCTION_SERVICE, all));
    }

    /** Sends the texts in order to one user and returns their message ids. */
    static int[] send(String token, int to, String... texts) throws Exception {
        List<String> params = new ArrayList<>();
        for (int i = 0; i < texts.length; i++)
            params.addAll(Arrays.asList("messages[" + i + "][touserid]", "" + to, "messages[" + i + "][text]", texts[i]));
        JsonElement reply = ws(token, "core_message_send_instant_messages", params.toArray(new String[0]));
        int[] ids = new int[texts.length];
        // The reply is read in the order of the texts, so ids[i] is the message id of texts[i].
        for (int i = 0; i < ids.length; i++) ids[i] = reply.getAsJsonArray().get(i).getAsJsonObject().get("msgid").getAsInt();
        return ids;
    }

    /**
     * Returns the "messages" array of conversation messages from one user id to another; read 0
     * asks for unread ones and 1 for read ones.
     */
    static JsonElement messages(String token, int from, int to, int read) throws Exception {
        return ws(token, "core_message_get_messages", "useridfrom", "" + from, "useridto", "" + to,
                "type", "conversations", "read", "" + read).getAsJsonObject().get("messages");
    }

    /** From now on notes each function the site answers the app, and stops the site once it has answered dropAfter, as a dropped connection would. */
    static void followRequests(String dropAfter) {
        // Clears earlier records before tracking starts again; a null dropAfter never matches, so
        // the site keeps running.
        SiteAnswers.answered.clear();
        SiteAnswers.dropAfter = dropAfter;
        // A class is registered, not an instance, which is why the tracker keeps what it records
        // in static fields.
        UriRequestFactory.registerDefaultTrackerClass(SiteAnswers.class);
    }

    @After
    public void stopFollowingRequests() {
        // Unregisters the tracker so no later test is tracked or has its site stopped by an
        // earlier test's setting.
        UriRequestFactory.registerDefaultTrackerClass(null);
    }

    public static class SiteAnswers implements RequestTracker {
        /**
         * Answers may be recorded on threads other than the test's, so the list is synchronized.
         */
        static final List<String> answered = Collections.synchronizedList(new ArrayList<>());
        static String dropAfter;

        @Override
        public void onSuccess(UriRequest request, Object result) {
            String function = request.getParams().getStringParameter("wsfunction");
            answered.add(function);
            // Requests without a wsfunction parameter are recorded as null and never stop the
            // site.
            if (function != null && function.equals(dropAfter)) MoodleSite.stop();
        }

        /**
         * The remaining tracker callbacks are left empty; only answered requests matter here.
         */
        public void onWaiting(RequestParams params) {}
        public void onStart(RequestParams params) {}
        public void onRequestCreated(UriRequest request) {}
        public void onCache(UriRequest request, Object result) {}
        public void onCancelled(UriRequest request) {}
        public void onError(UriRequest request, Throwable ex, boolean isCallbackError) {}
        public void onFinished(UriRequest request) {}
    }

    static String post(String url, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv must hold key and value pairs; each one is URL-encoded as UTF-8 and joined with '&'
        // into a form body.
        for (int i = 0; i < kv.length; i += 2)
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Turning output on makes the connection send the form body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status here, so a refused call surfaces as an
        // exception, not as a body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
