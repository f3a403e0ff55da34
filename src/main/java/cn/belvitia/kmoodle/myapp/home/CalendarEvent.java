/*
 * Shows a month calendar above a three-page pager of events split into ended, in progress and not
 * started. Each page is a RecyclerView with its own empty-state message. An EventPresenter loads
 * the events and hands each group back through setPastList, setCurrentList and setComingList,
 * which refill the matching backing list and toggle its message. bindView builds the views and a
 * detail dialog shared by all pages, initView attaches the pager and the three adapters, and
 * operateView starts a load and sets the calendar's selection and range. The setters rely on the
 * adapters from initView already existing, and onResume repeats operateView so events reload on
 * each return.
 */
package cn.belvitia.kmoodle.myapp.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseFragment;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.MyCalendarAdapter;
import cn.belvitia.kmoodle.myAdapter.MyViewAdapter;
import cn.belvitia.kmoodle.mywidget.view.MyViewPager;
import cn.belvitia.kmoodle.tools.EventDialogController;
import cn.belvitia.model.db.DB_EVENT;
import cn.belvitia.presenter.action.MainAction.EventPresenter;
import cn.belvitia.presenter.action.MainAction.EventPresenterImpl;
import cn.belvitia.view.MainAction.EventView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class CalendarEvent extends BaseFragment implements EventView {

    View view;

    MaterialCalendarView calendarView;
    NestedScrollView scrollView;
    MyViewPager viewPager;
    TabLayout tabLayout;

    RecyclerView pastRecycler;
    RecyclerView currentRecycler;
    RecyclerView comingRecycler;
    MyCalendarAdapter pastAdapter;
    MyCalendarAdapter currentAdapter;
    MyCalendarAdapter comingAdapter;
    /**
     * titles, tabList and the three event lists are parallel by tab index: 0 is ended, 1 is in
     * progress and 2 is not started.
     */
    List<String> titles;
    List<View> tabList;
    List<DB_EVENT> pastEvents, currentEvents, comingEvents;
    TextView pastMsg, currentMsg, comingMsg;

    /**
     * A single dialog serves all three lists. Each item click reconfigures it, and the click
     * handler may replace this reference with the controller's dialog.
     */
    MaterialDialog dialog;

    EventPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabList = new ArrayList<>();
        titles = new ArrayList<>();
        pastEvents = new ArrayList<>();
        currentEvents = new ArrayList<>();
        comingEvents = new ArrayList<>();
        // No load starts here; the first presenter.run comes from operateView.
        presenter = new EventPresenterImpl(getActivity(), this, ((MyApplication)(getActivity()
                .getApplicationContext())).getDaoConfig());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the inflater does not apply the root's XML layout
        // parameters.
        view = inflater.inflate(R.layout.fragment_calendar_event, null);
        initFragment();
        return view;
    }

    @Override
    public void bindView() {
        super.bindView();
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);
        dialog = new MaterialDialog(getActivity());
        // The listener reads the dialog field at click time, so it dismisses whichever dialog an
        // item handler last stored there.
        dialog.setPositiveButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        scrollView = (NestedScrollView) view.findViewById(R.id.scrollView);
        scrollView.setFillViewport(true);
        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        viewPager.setScanScroll(true);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setTabTextColors(Color.GRAY, getResources().getColor(R.color.colorPrimary_Blue));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary_Blue));
        tabLayout.setBackgroundColor(Color.WHITE);
        // Tabs follow the same order as titles and tabList, and only the middle tab is added as
        // selected.
        tabLayout.addTab(tabLayout.newTab().setText("已结束"), false);
        tabLayout.addTab(tabLayout.newTab().setText("进行中"), true);
        tabLayout.addTab(tabLayout.newTab().setText("未开始"), false);
        titles.add("已结束");
        titles.add("进行中");
        titles.add("未开始");

        // Each page is inflated separately from the same layout, so each has its own
        // event_recycler and sys_msg. That is why every lookup below searches its own page view
        // instead of view.
        View past = LayoutInflater.from(getActivity()).inflate(R.layout.layout_event_list, null);
        View current = LayoutInflater.from(getActivity()).inflate(R.layout.layout_event_list, null);
        View coming = LayoutInflater.from(getActivity()).inflate(R.layout.layout_event_list, null);

        pastRecycler = (RecyclerView) past.findViewById(R.id.event_recycler);
        pastRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        pastRecycler.setItemAnimator(new DefaultItemAnimator());
        pastRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        pastMsg = (TextView) past.findViewById(R.id.sys_msg);
        currentRecycler = (RecyclerView) current.findViewById(R.id.event_recycler);
        currentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        currentRecycler.setItemAnimator(new DefaultItemAnimator());
        currentRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        currentMsg = (TextView) current.findViewById(R.id.sys_msg);
        comingRecycler = (RecyclerView) coming.findViewById(R.id.event_recycler);
        comingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        comingRecycler.setItemAnimator(new DefaultItemAnimator());
        comingRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        comingMsg = (TextView) coming.findViewById(R.id.sys_msg);

        tabList.add(past);
        tabList.add(current);
        tabList.add(coming);

    }

    @Override
    public void initView() {
        super.initView();
        MyViewAdapter adapter = new MyViewAdapter(tabList, titles);
        viewPager.setAdapter(adapter);
        // Opens on page 1, the in-progress list, matching the tab selected in bindView.
        viewPager.setCurrentItem(1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);

        pastAdapter = new MyCalendarAdapter(getActivity(), pastEvents,
                R.layout.layout_event_list_item,
                new int[]{R.id.event_name});
        // position comes from pastAdapter and indexes pastEvents, the list that adapter was built
        // on. The title is set before bindData. The dialog the controller returns then replaces
        // the field, so later clicks and the dismiss button use it.
        pastAdapter.setOnItemClickLitener(new MyCalendarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DB_EVENT event = pastEvents.get(position);
                dialog.setTitle(event.getName());
                EventDialogController controller = new EventDialogController(getActivity());
                controller.bindData(dialog, event);
                dialog = controller.getDialog();
                dialog.show();
            }
        });
        pastRecycler.setAdapter(pastAdapter);

        currentAdapter = new MyCalendarAdapter(getActivity(), currentEvents,
                R.layout.layout_event_list_item,
                new int[]{R.id.event_name});
        // Same flow as the ended list, with position indexing currentEvents.
        currentAdapter.setOnItemClickLitener(new MyCalendarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DB_EVENT event = currentEvents.get(position);
                dialog.setTitle(event.getName());
                EventDialogController controller = new EventDialogController(getActivity());
                controller.bindData(dialog, event);
                dialog = controller.getDialog();
                dialog.show();
            }
        });
        currentRecycler.setAdapter(currentAdapter);

        comingAdapter = new MyCalendarAdapter(getActivity(), comingEvents,
                R.layout.layout_event_list_item,
                new int[]{R.id.event_name});
        // Same flow again, with position indexing comingEvents.
        comingAdapter.setOnItemClickLitener(new MyCalendarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DB_EVENT event = comingEvents.get(position);
                dialog.setTitle(event.getName());
                EventDialogController controller = new EventDialogController(getActivity());
                controller.bindData(dialog, event);
                dialog = controller.getDialog();
                dialog.show();
            }
        });
        comingRecycler.setAdapter(comingAdapter);

    }

    @Override
    public void operateView() {
        super.operateView();
        // Starts an event load; the results arrive through the three set*List callbacks.
        presenter.run();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 0);

        // Selects today before the calendar object is moved by the steps below.
        calendarView.setSelectedDate(calendar.getTime());
        // Sets the start of the allowed range to the first day of the previous month, using
        // lenient Calendar arithmetic. If today is in March, this gives 1 February. In January,
        // month - 1 is -1, which rolls back to 1 December of the previous year.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
        Date minimum = calendar.getTime();
        // This step starts from the already-moved month, not from today. From 1 February, month +
        // 2 is April, and day 31 rolls over to 1 May, which becomes the maximum date.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 2, 31);
        calendarView.state().edit().setMinimumDate(minimum).setMaximumDate(calendar.getTime()).commit();
    }

    @Override
    public void setPastList(List<DB_EVENT> list) {
        // Copies into the list the adapter was built on, then notifies the adapter. The
        // empty-state text shows only when the adapter reports zero items: an empty list gives a
        // count of 0 and VISIBLE, while a single event gives GONE.
        pastEvents.clear();
        pastEvents.addAll(list);
        pastAdapter.notifyDataSetChanged();
        pastMsg.setVisibility(pastAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setCurrentList(List<DB_EVENT> list) {
        // Same refill and empty-state rule, applied to the in-progress page.
        currentEvents.clear();
        currentEvents.addAll(list);
        currentAdapter.notifyDataSetChanged();
        currentMsg.setVisibility(currentAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setComingList(List<DB_EVENT> list) {
        // Same refill and empty-state rule, applied to the not-started page.
        comingEvents.clear();
        comingEvents.addAll(list);
        comingAdapter.notifyDataSetChanged();
        comingMsg.setVisibility(comingAdapter.getItemCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void answerError() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Running operateView again on each resume reloads the events and recomputes the selected
        // date and allowed range from the current day.
        operateView();
    }
}
