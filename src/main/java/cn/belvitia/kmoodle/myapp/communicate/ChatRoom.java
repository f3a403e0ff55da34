/*
 * Runs a chat screen between the signed-in user and one contact. The current user is read from a
 * cached JSON file, and the contact comes from the JSON intent extra "entity". bindView parses
 * both, builds a ChatPresenterImpl and hands them to its init. operateView then calls
 * presenter.run, so it relies on bindView having run first. The presenter answers through the view
 * callbacks. setList replaces the message list and its adapter. addList appends incoming messages,
 * and addMessage appends a sent one. The other callbacks stop the spinner or show a network error.
 * Messages are DB_MESSAGE rows, so remove deletes a row from the database as well as from the
 * screen.
 */
package cn.belvitia.kmoodle.myapp.communicate;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.ChatRoomAdapter;
import cn.belvitia.kmoodle.mywidget.view.MyScrollView;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;
import cn.belvitia.model.utils.MyHandler;
import cn.belvitia.presenter.action.CommuniAction.ChatPresenter;
import cn.belvitia.presenter.action.CommuniAction.ChatPresenterImpl;
import cn.belvitia.view.Communicate.ChatView;

import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_chat_room)
public class ChatRoom extends BaseXActivity implements ChatView {

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;

    @ViewInject(R.id.swipeRefreashLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.sys_msg)
    TextView sys_msg;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    @ViewInject(R.id.scrollView)
    MyScrollView scrollView;

    @ViewInject(R.id.chat_send)
    Button send;

    @ViewInject(R.id.chat_message)
    EditText message;

    ChatRoomAdapter adapter;
    /**
     * setList replaces this field wholesale. addList and addMessage append to whatever list is
     * current and notify the adapter. That adapter only exists after a non-null setList, so those
     * calls expect setList to have happened first.
     */
    List<DB_MESSAGE> list;//消息集合

    DB_USER user;
    ContactsEntity.ContactBean other;

    ChatPresenter presenter;//连接器

    /**
     * MyHandler is built on this activity and is used here only to post the scroll-to-bottom step.
     */
    MyHandler handler;//消息处理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void bindView() {
        super.bindView();

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FileManagerContext fileManagerContext = new FileManagerContext(this);
        // The signed-in user is the JSON stored under FileConfig.CURRENT_USER, parsed into a
        // DB_USER.
        user = GsonJson.parseJson(fileManagerContext.readCache(FileConfig.CURRENT_USER),DB_USER.class);
        other = GsonJson.parseJson(getIntent().getStringExtra("entity"),ContactsEntity.ContactBean.class);

        presenter = new ChatPresenterImpl(this,this,((MyApplication)getApplicationContext()).getDaoConfig());
        // The presenter learns both chat partners here, before any run, refresh or send call
        // reaches it.
        presenter.init(user,other);

        getSupportActionBar().setTitle(other.getFullname());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new SlideInLeftAnimator());

        // The send button starts gray because the input starts empty. It gets its enabled look
        // only once text is typed.
        send.setBackgroundColor(getResources().getColor(R.color.button_gray));

        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked, so typing "a" turns the button blue and clickable,
                // and deleting back to "" turns it gray again. Text of only spaces also enables
                // it.
                if (message.getText().toString().length() != 0){
                    send.setClickable(true);
                    send.setBackgroundColor(getResources().getColor(R.color.colorPrimary_Blue));
                }else {
                    send.setClickable(false);
                    send.setBackgroundColor(getResources().getColor(R.color.button_gray));
                }
            }
        });

        //发送消息
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw input goes to the presenter. The field is cleared only in addMessage
                // when a non-null result comes back, so on failure the typed text stays for
                // another try.
                presenter.sendMessage(message.getText().toString());
            }
        });
        // Set after the listener, which would make the button clickable again.
        send.setClickable(false);

        //出现新消息响应查看
        sys_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the new-message counter jumps to the newest message and hides the
                // counter.
                scrollToFootPos();
                sys_msg.setVisibility(View.GONE);
            }
        });

        list = new ArrayList<>();

        //消息处理
        handler = new MyHandler(ChatRoom.this) {

        };
    }

    @Override
    public void initView() {
        super.initView();

        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);
        swipeRefreshLayout.setProgressBackgroundColor(R.color.swipe_background_color);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        //刷新
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh is done on a new background thread, keeping the presenter's work off
                // the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.refreash();
                    }
                }).start();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(listener);
    }

    //移除聊天消息
    public void remove(int i){
        // The database row is deleted first. A DbException is only printed, and the message still
        // leaves the list and the screen. i must be a valid index into list.
        DbManager db = x.getDb(((MyApplication)getApplicationContext()).getDaoConfig());
        try {
            db.delete(list.get(i));
        } catch (DbException e) {
            e.printStackTrace();
        }
        list.remove(i);
        adapter.notifyItemRemoved(i);
    }

    @Override
    public void operateView() {
        super.operateView();
        presenter.run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told when the activity is destroyed.
        presenter.onDestroy();
    }

    @Override
    public void setList(List<DB_MESSAGE> entity, int i) {
        // A null list is ignored and the current messages stay. Otherwise the list and a fresh
        // adapter replace the old ones. The adapter also gets the contact, which it uses when
        // drawing rows.
        if (entity != null){
            list = entity;
            adapter = new ChatRoomAdapter(getApplicationContext(),
                    list,R.layout.layout_chat_list_item,
                    new int[]{R.id.me_icon,R.id.text_me,R.id.other_icon,R.id.text_other,R.id.chat_me,R.id.chat_other,R.id.message_time});
            adapter.setOther(other);
            adapter.setOnItemClickLitener(new ChatRoomAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, View tag) {
                }
            });
            recyclerView.setAdapter(adapter);
            // Only i == 0 scrolls to the newest message. Any other value keeps the scroll
            // position.
            if (i == 0){
                scrollToFootPos();
            }
        }
    }

    @Override
    public void addList(List<DB_MESSAGE> entity) {
        // The scroll view's first child holds all the content, so its height is the total height
        // compared below.
        View contentView = scrollView.getChildAt(0);
        // True when scrolled to the very end, where the offset equals content height minus
        // viewport height, e.g. 1800 - 600 = 1200, or when the content is shorter than the view.
        // New messages are then shown by scrolling down. Otherwise they are only counted on
        // sys_msg, e.g. 3 new messages give "3!".
        if (scrollView.getScrollY() >= (contentView.getHeight() - scrollView.getHeight())){
            if (entity != null){
                list.addAll(entity);
                adapter.notifyDataSetChanged();
                scrollToFootPos();
            }
        }else if (entity != null){
            list.addAll(entity);
            adapter.notifyDataSetChanged();
            // When nothing new arrived while the user is scrolled up, no counter is shown.
            if (entity.size() != 0){
                sys_msg.setText(entity.size()+"!");
                sys_msg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void addMessage(List<DB_MESSAGE> entity) {
        if (entity != null){
            // A non-null result means the send succeeded. The input is cleared and the new rows go
            // at the bottom. A null result only shows a network-error snackbar.
            message.setText("");
            list.addAll(entity);
            adapter.notifyDataSetChanged();
            scrollToFootPos();
        }else {
            Snackbar.make(send,"网络出问题了！",Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
    }

    @Override
    public void setRefresh() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void answerError() {

    }

    @Override
    public void answerSendError() {
        // The send failed on the presenter's side. The same network-error snackbar is shown, and
        // the input is left as typed.
        Snackbar.make(send,"网络出问题了！",Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }
    //定位定点刷新
    @Override
    public void scrollToFootPos() {
        // The scroll is posted, not run at once, so it happens after the new rows are laid out.
        // Scrolling immediately would stop at the old content height.
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
