/*
 * Lists message threads in a RecyclerView inside a pull-to-refresh layout, and opens ChatRoom when
 * a thread is tapped. As the MessageView for a MessagePresenter, it calls presenter.run on a pull,
 * in operateView and on every resume. It receives results through setMessageList and stops the
 * spinner through setRefresh. The list created in onCreate is both the adapter's data and the
 * lookup source for clicks, so it is only ever cleared and refilled, never replaced.
 */
package cn.belvitia.kmoodle.myapp.communicate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseFragment;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.MessagesAdapter;
import android.support.v7.widget.DividerItemDecoration;
import cn.belvitia.model.entity.local.MessagesListEntity;
import cn.belvitia.presenter.action.CommuniAction.MessagePresenter;
import cn.belvitia.presenter.action.CommuniAction.MessagePresenterImpl;
import cn.belvitia.view.Communicate.MessageView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements MessageView {

    View view;
    List<MessagesListEntity> list;
    MessagesAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;

    MessagePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is wired with the activity, this view and the DAO config from
        // MyApplication. init runs here, before any presenter.run call.
        presenter = new MessagePresenterImpl(getActivity(), this, ((MyApplication)(getActivity()
                .getApplicationContext())).getDaoConfig());
        presenter.init();
        list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_message, container, false);
        initFragment();
        return view;
    }

    @Override
    public void bindView() {
        super.bindView();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreashLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        swipeRefreshLayout.setProgressBackgroundColor(R.color.swipe_background_color);
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // No initial setRefreshing(true) is posted in this fragment, so loads started from
        // operateView and onResume run without a visible spinner. The spinner appears only when
        // the user pulls.
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.run();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        adapter = new MessagesAdapter(getActivity(), list, R.layout.layout_messages_item,
                new int[]{R.id.user_icon, R.id.user_name, R.id.message_text, R.id.message_time, R.id.message_num});
        // position indexes the shared list, which is the same one given to the adapter. The tapped
        // thread's contact bean goes to ChatRoom as a JSON string under the extra key "entity",
        // produced by Gson.
        adapter.setOnItemClickLitener(new MessagesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, View shared) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ChatRoom.class);
                intent.putExtra("entity", new Gson().toJson(list.get(position).getContactBean()));
                getActivity().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void operateView() {
        super.operateView();
        // Starts a load as part of this setup hook, separate from the pull listener and onResume.
        presenter.run();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.run();
    }

    @Override
    public void setMessageList(List<MessagesListEntity> messagesListEntities) {
        // Replaces the contents in place, so the adapter's reference stays valid. An empty input
        // leaves the list empty, and the adapter then has no rows to show.
        list.clear();
        list.addAll(messagesListEntities);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void answerError() {

    }

    @Override
    public void setRefresh() {
        // Going through post places the stop on the view's message queue. The spinner is therefore
        // changed on the UI thread even when this is called from another thread.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
