/*
 * Shows a pull-to-refresh list of users, each row with an icon and a name, and a message view that
 * appears when the list is empty. onCreate builds a BlockPresenterImpl around this view and the
 * application's database config, calls its init, and creates the list that the adapter later
 * wraps. bindView finds the widgets, starts the spinner and the first load. The presenter answers
 * through setBlockList, which refills the shared list in place, and setRefresh, which stops the
 * spinner. Every onResume runs the presenter again.
 */
package cn.belvitia.kmoodle.myapp.communicate;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseFragment;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.BlocksAdapter;
import android.support.v7.widget.DividerItemDecoration;
import cn.belvitia.model.entity.net.BlocksEntity;
import cn.belvitia.presenter.action.CommuniAction.BlockPresenter;
import cn.belvitia.presenter.action.CommuniAction.BlockPresenterImpl;
import cn.belvitia.view.Communicate.BlockView;

import java.util.ArrayList;
import java.util.List;

public class BlockFragment extends BaseFragment implements BlockView {

    View view;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The adapter is handed this same instance, so setBlockList must clear and refill it rather
     * than assign a new list, or the adapter would keep showing the old rows.
     */
    List<BlocksEntity.UsersBean> list;
    BlocksAdapter adapter;

    TextView sys_msg;

    BlockPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter gets the host activity, this fragment as its view and the DAO config from
        // MyApplication. The cast needs the application context to be a MyApplication.
        presenter = new BlockPresenterImpl(getActivity(),this,
                ((MyApplication)getActivity().getApplicationContext()).getDaoConfig());
        presenter.init();

        list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_block, container, false);

        initFragment();

        return view;
    }

    @Override
    public void bindView() {
        super.bindView();
        sys_msg = (TextView) view.findViewById(R.id.sys_msg);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreashLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
                R.color.swipe_color_2,
                R.color.swipe_color_3,
                R.color.swipe_color_4);
        swipeRefreshLayout.setProgressBackgroundColor(R.color.swipe_background_color);

        // The spinner scales in as it appears and settles 150 px below its start.
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull waits 100 ms and then runs the presenter on the UI thread.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.run();
                    }
                }, 100);
            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        //调用下拉刷新
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        adapter = new BlocksAdapter(getActivity(), list, R.layout.layout_blocks_item,
                new int[]{R.id.user_icon, R.id.user_name});

        adapter.setOnItemClickLitener(new BlocksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, View tag) {
                // The position indexes into the same list the adapter shows, so the toast names
                // the tapped user.
                Toast.makeText(getActivity().getApplicationContext(),
                        list.get(position).getFullname(),Toast.LENGTH_SHORT).show();
            }
        });

        recyclerView.setAdapter(adapter);

        // Calling the listener directly starts the first load through the same 100 ms delayed path
        // as a user's pull.
        onRefreshListener.onRefresh();
    }

    @Override
    public void initView() {
        super.initView();


    }

    @Override
    public void operateView() {
        super.operateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded each time the fragment comes back to the foreground, as well as on
        // pulls.
        presenter.run();
    }

    @Override
    public void setBlockList(List<BlocksEntity.UsersBean> entity) {
        list.clear();
        list.addAll(entity);
        adapter.notifyDataSetChanged();
        // The empty message follows the adapter's count. An empty result gives 0 and shows it; a
        // single user hides it.
        sys_msg.setVisibility(adapter.getItemCount()==0?View.VISIBLE:View.GONE);
    }

    @Override
    public void answerError() {

    }

    @Override
    public void setRefresh() {
        // Stops the spinner, whether a pull or bindView started it.
        swipeRefreshLayout.setRefreshing(false);
    }
}
