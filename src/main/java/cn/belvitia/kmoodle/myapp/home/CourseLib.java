/*
 * Shows a three-tab course library: a list of hot courses, a list of open courses and a two-column
 * grid of course categories, each a page in a swipeable pager. The presenter is created in
 * onCreate with this fragment as its view, and its results come back through the set methods,
 * which refill the lists the adapters hold. Every resume and every pull-to-refresh calls
 * presenter.run, and the answer methods stop the refresh spinner afterwards. Tapping a row
 * serializes that entry to JSON and opens a detail activity with it. Pull-to-refresh is enabled
 * only while no horizontal swipe is under way and the shown list sits at its top.
 */
package cn.belvitia.kmoodle.myapp.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseFragment;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.MyViewAdapter;
import cn.belvitia.kmoodle.myAdapter.SchoolCategoryAdapter;
import cn.belvitia.kmoodle.myAdapter.SchoolCourseAdapter;
import cn.belvitia.kmoodle.myapp.school.CategoryActivity;
import cn.belvitia.kmoodle.myapp.school.CourseSummary;
import cn.belvitia.kmoodle.mywidget.LoadFinishCallBack;
import cn.belvitia.kmoodle.mywidget.view.MyViewPager;
import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.presenter.action.MainAction.CourseLibPresenter;
import cn.belvitia.presenter.action.MainAction.CourseLibPresenterImpl;
import cn.belvitia.view.MainAction.CourseLibView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CourseLib extends BaseFragment implements CourseLibView
{
    /**
     * Root layout kept so bindView can look up its widgets; it must be set before bindView runs.
     */
    View view;

    MyViewPager viewPager;
    TabLayout tabLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page views and their tab titles, paired by index; both are handed to the pager adapter, so
     * they must stay the same length and order.
     */
    List<View> tablist;
    List<String> titles;

    RecyclerView recyclerView_school_course;
    RecyclerView recyclerView_free_course;
    RecyclerView recyclerView_school_category;
    TextView school_sys_msg;
    TextView category_sys_msg;
    TextView free_sys_msg;

    CourseLibPresenter presenter;
    SchoolCourseAdapter schoolCourseAdapter;
    SchoolCourseAdapter freeCourseAdapter;
    SchoolCategoryAdapter schoolCategoryAdapter;


    /**
     * These same list objects are handed to the adapters, so the set methods change them in place
     * rather than replacing them.
     */
    List<DB_COURSE_SUMMARY> schoolCourseList;
    List<DB_COURSE_SUMMARY> freeCourseList;
    List<DB_COURSE_CATEGORY> schoolCategoryList;

    private LoadFinishCallBack mLoadFinisCallBack;
    /**
     * One listener instance is shared by all three lists; it only decides whether pull-to-refresh
     * is allowed.
     */
    RecyclerView.OnScrollListener scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 设置共享元素进入动画为图片变换
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getActivity().getWindow().setSharedElementEnterTransition(new ChangeImageTransform());
        }
        // The presenter reports back through this fragment's CourseLibView methods, which touch
        // widgets made in bindView and initView.
        presenter = new CourseLibPresenterImpl(getActivity(),this, ((MyApplication) getActivity().getApplicationContext()).getDaoConfig());
        // Created in onCreate, before the view exists, so bindView can add titles and initView can
        // hand the lists to the adapters.
        titles = new ArrayList<>();
        tablist = new ArrayList<>();
        schoolCourseList = new ArrayList<>();
        freeCourseList = new ArrayList<>();
        schoolCategoryList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated root is stored because bindView reads its widgets from this field.
        view = inflater.inflate(R.layout.fragment_course_lib, null);
        initFragment();
        return view;
    }

    @Override
    public void bindView()
    {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreashLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        swipeRefreshLayout.setProgressBackgroundColor(R.color.swipe_background_color);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setTabTextColors(Color.GRAY, getResources().getColor(R.color.colorPrimary_Blue));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary_Blue));
        tabLayout.setBackgroundColor(Color.WHITE);
        // Tabs and titles are added in the same order; the true flag makes the first tab the
        // selected one.
        tabLayout.addTab(tabLayout.newTab().setText("热门课程"), true);
        tabLayout.addTab(tabLayout.newTab().setText("开放课程"), false);
        tabLayout.addTab(tabLayout.newTab().setText("课程分类"), false);
        titles.add("热门课程");
        titles.add("开放课程");
        titles.add("课程分类");

        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        // 左右滑动页面时禁用下拉刷新，松手后恢复
        viewPager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still gets it and
                // performs the swipe.
                return false;
            }
        });
        viewPager.setScanScroll(true);

        // The three pages are inflated without a parent; the pager adapter receives them through
        // tablist.
        View schoolCourse = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_school_course, null);
        View freeCourse = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_school_free_course, null);
        View schoolCategory = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_school_category, null);

        // 列表滚动到顶部时才允许下拉刷新
        scrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // The list is at its top when the first attached child is the first row and its top
                // is not negative. An empty list counts as at the top. Example: after scrolling 40 px
                // into the first row, its top is -40 and refresh is disabled.
                int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                boolean firstRow = recyclerView == null || recyclerView.getChildCount() == 0 || recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) == 0;
                swipeRefreshLayout.setEnabled(firstRow && topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }
        };

        // Every page layout uses the same sys_msg id, so each lookup is scoped to its own page
        // root to get the right message view.
        school_sys_msg = (TextView) schoolCourse.findViewById(R.id.sys_msg);
        category_sys_msg = (TextView) schoolCategory.findViewById(R.id.sys_msg);
        free_sys_msg = (TextView) freeCourse.findViewById(R.id.sys_msg);
        // 以下为初始化recyclerview组件
        recyclerView_school_course = (RecyclerView) schoolCourse.findViewById(R.id.recyclerView_school_course);
        recyclerView_free_course = (RecyclerView) freeCourse.findViewById(R.id.recyclerView_free_course);
        recyclerView_school_category = (RecyclerView) schoolCategory.findViewById(R.id.recyclerView_school_category);

        recyclerView_school_course.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView_school_course.setItemAnimator(new DefaultItemAnimator());
        recyclerView_school_course.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView_school_course.setOnScrollListener(scrollListener);

        recyclerView_free_course.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView_free_course.setItemAnimator(new DefaultItemAnimator());
        recyclerView_free_course.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView_free_course.setOnScrollListener(scrollListener);

        // Categories are shown two per row and, unlike the course lists, have no divider.
        recyclerView_school_category.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView_school_category.setItemAnimator(new DefaultItemAnimator());
        recyclerView_school_category.setOnScrollListener(scrollListener);

        // Page order must match the titles added above: index 0 hot courses, 1 open courses, 2
        // categories.
        tablist.add(schoolCourse);
        tablist.add(freeCourse);
        tablist.add(schoolCategory);
    }

    @Override
    public void initView()
    {
        // The pager adapter is built from the pages and titles made in bindView, so bindView must
        // have run first.
        MyViewAdapter adapter = new MyViewAdapter(tablist, titles);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);

        // The id array lists the item views the adapter fills: icon, name, item count and start.
        schoolCourseAdapter = new SchoolCourseAdapter(getActivity(), schoolCourseList,
                R.layout.layout_school_course_item, new int[]{R.id.course_icon, R.id.course_name, R.id.course_itemnum, R.id.course_start});
        schoolCourseAdapter.setOnItemClickLitener(new SchoolCourseAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, View shared)
            {
                Intent intent = new Intent();
                // The position indexes schoolCourseList, the same list the adapter draws from, so
                // it maps to the tapped row; the entry travels as a JSON string under the extra
                // "entity".
                intent.putExtra("entity", new Gson().toJson(schoolCourseList.get(position)));
                intent.setClass(getActivity(), CourseSummary.class);
                String transitionName = getString(R.string.trans_img);

                getActivity().startActivity(intent);
            }
        });
        recyclerView_school_course.setAdapter(schoolCourseAdapter);

        freeCourseAdapter = new SchoolCourseAdapter(getActivity(), freeCourseList,
                R.layout.layout_school_course_item, new int[]{R.id.course_icon, R.id.course_name, R.id.course_itemnum, R.id.course_start});
        freeCourseAdapter.setOnItemClickLitener(new SchoolCourseAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, View shared)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CourseSummary.class);
                intent.putExtra("entity", new Gson().toJson(freeCourseList.get(position)));
                getActivity().startActivity(intent);
            }
        });
        recyclerView_free_course.setAdapter(freeCourseAdapter);

        schoolCategoryAdapter = new SchoolCategoryAdapter(getActivity(), schoolCategoryList,
                R.layout.layout_school_category_item, new int[]{R.id.category_icon, R.id.category_name, R.id.category_num});
        schoolCategoryAdapter.setOnItemClickLitener(new SchoolCategoryAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // Categories open CategoryActivity through the fragment's own startActivity, while
                // course taps go through the activity.
                DB_COURSE_CATEGORY entity = schoolCategoryList.get(position);
                Intent intent = new Intent();
                intent.putExtra("entity", new Gson().toJson(entity));
                intent.setClass(getActivity(), CategoryActivity.class);
                startActivity(intent);
            }
        });
        recyclerView_school_category.setAdapter(schoolCategoryAdapter);

        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull reloads all data; the spinner is stopped later by one of the answer
                // methods.
                presenter.run();
            }
        };

        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }


    @Override
    public void operateView()
    {
        // Called again from onResume, so all three tabs reload each time the fragment resumes.
        presenter.run();
    }

    @Override
    public void setSchoolCourse(List<DB_COURSE_SUMMARY> list)
    {
        // Clearing and refilling keeps the adapter's list reference valid; assigning a new list
        // would leave the adapter drawing the old one.
        schoolCourseList.clear();
        schoolCourseList.addAll(list);

        schoolCourseAdapter.notifyDataSetChanged();
        // The message shows only when the adapter has no rows, for example after the presenter
        // delivers an empty list.
        school_sys_msg.setVisibility(schoolCourseAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setFreeCourse(List<DB_COURSE_SUMMARY> list)
    {
        // Same in-place refill as the hot-course list, so freeCourseAdapter sees the new rows.
        freeCourseList.clear();
        freeCourseList.addAll(list);

        freeCourseAdapter.notifyDataSetChanged();
        free_sys_msg.setVisibility(freeCourseAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSchoolCategory(List<DB_COURSE_CATEGORY> list)
    {
        // Same in-place refill; the category grid's empty message follows the adapter's count.
        schoolCategoryList.clear();
        schoolCategoryList.addAll(list);

        schoolCategoryAdapter.notifyDataSetChanged();
        category_sys_msg.setVisibility(schoolCategoryAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Posted to the view so setRefreshing runs on the UI thread. All three outcomes only stop the
     * spinner.
     */
    @Override
    public void answerSuccess()
    {
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void answerNetError()
    {
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void answerError()
    {
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads on every resume, including the first after creation and each return from a
        // detail activity.
        operateView();
    }
}
