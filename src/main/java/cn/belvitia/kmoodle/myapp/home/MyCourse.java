/*
 * Shows the current user's courses in a single list with pull-to-refresh and opens a course's
 * summary when a row is tapped. The presenter is made in onCreate with this fragment as its view;
 * onResume calls operateView, which first has the presenter init and then run. Results arrive
 * through showMyCourseList, which refills the one list the adapter holds, and setRefresh stops the
 * spinner. A pull waits half a second before asking the presenter to run again.
 */
package cn.belvitia.kmoodle.myapp.home;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseFragment;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.MyCourseAdapter;
import cn.belvitia.kmoodle.myapp.school.CourseSummary;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.presenter.action.MainAction.MyCoursePresenter;
import cn.belvitia.presenter.action.MainAction.MyCoursePresenterImpl;
import cn.belvitia.view.MainAction.MyCourseView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MyCourse extends BaseFragment implements MyCourseView
{
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    TextView text_my_course_msg;

    MyCourseAdapter adapter;
    MyCoursePresenter presenter;

    View view;
    /**
     * Created with the fragment so the adapter made in initView always gets a non-null list;
     * showMyCourseList changes it in place.
     */
    List<DB_COURSE_SUMMARY> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置共享元素进入动画为图片变换
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getActivity().getWindow().setSharedElementEnterTransition(new ChangeImageTransform());
        }

        // The presenter talks back through the MyCourseView methods, which need the widgets bound
        // in bindView.
        presenter = new MyCoursePresenterImpl(getActivity(),this, ((MyApplication)getActivity().getApplicationContext()).getDaoConfig());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated root is stored because bindView looks up its widgets from this field.
        view = inflater.inflate(R.layout.fragment_my_course, null);
        initFragment();
        return view;
    }

    @Override
    public void bindView() {
        text_my_course_msg = (TextView) view.findViewById(R.id.textView_myCourse_msg);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Only looked up here; colours, size and the refresh listener are set in initView.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreashLayout);
    }

    @Override
    public void initView() {

        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        swipeRefreshLayout.setProgressBackgroundColor(R.color.swipe_background_color);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Delays the reload by half a second; it runs on the UI thread.
                swipeRefreshLayout.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        presenter.run();
                    }
                }, 500);
            }
        };

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // The id array lists the item views the adapter fills: icon, name and count.
        adapter = new MyCourseAdapter(getActivity(),list,R.layout.layout_mycourse_item,new int[]{R.id.course_icon,R.id.course_name,R.id.course_count});
        adapter.setOnItemClickLitener(new MyCourseAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position,View shared)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CourseSummary.class);
                // The position indexes the same list the adapter shows; the entry is passed as
                // JSON under the extra "entity".
                intent.putExtra("entity",new Gson().toJson(list.get(position)));

                getActivity().startActivity(intent);
            }
        });



        recyclerView.setAdapter(adapter);
    }

    @Override
    public void operateView()
    {
        // init reads the logged-in user again before each run, so a switched account is picked up.
        presenter.init();
        presenter.run();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        operateView();
    }

    /**
     * Does nothing, so an error leaves the list and the spinner as they are; the spinner is
     * stopped only through setRefresh.
     */
    @Override
    public void answerError() {

    }

    @Override
    public void showMyCourseList(List<DB_COURSE_SUMMARY> entities) {
        // Removing the list's own elements from itself empties it while keeping the adapter's
        // reference, so the new rows appear after notifyDataSetChanged.
        list.removeAll(list);
        list.addAll(entities);
        adapter.notifyDataSetChanged();
        text_my_course_msg.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRefresh() {
        // Called directly rather than posted to the view, unlike the spinner stop in CourseLib.
        swipeRefreshLayout.setRefreshing(false);
    }
}
