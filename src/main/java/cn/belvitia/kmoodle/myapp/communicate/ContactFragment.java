/*
 * Shows the user's contacts in an expandable list with three groups (online, offline and
 * strangers) inside a pull-to-refresh layout. The fragment acts as the ContactView for a
 * ContactPresenter. A pull, the first bind and every resume call presenter.run, and results come
 * back through setContactList for the data and setRefresh to stop the spinner. One list instance,
 * created in onCreate, is shared by the adapter and the child-click listener, so updates must
 * change it in place rather than replace it.
 */
package cn.belvitia.kmoodle.myapp.communicate;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseFragment;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.ContactsAdapter;
import cn.belvitia.model.entity.local.ContactsListEntity;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.presenter.action.CommuniAction.ContactPresenter;
import cn.belvitia.presenter.action.CommuniAction.ContactPresenterImpl;
import cn.belvitia.view.Communicate.ContactView;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements ContactView {

    View view;
    ExpandableListView listView;
    ContactsAdapter adapter;
    /**
     * Backing data for both the adapter and the child-click listener. It is assigned only in
     * onCreate, so both keep seeing whatever setContactList writes into it.
     */
    List<ContactsListEntity> list;
    SwipeRefreshLayout swipeRefreshLayout;


    ContactPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter receives the activity, this fragment as its view, and the DAO config held
        // by MyApplication. init is called here, in onCreate, ahead of the presenter.run calls
        // made later from bindView and onResume.
        presenter = new ContactPresenterImpl(getActivity(), this, ((MyApplication)(getActivity()
                .getApplicationContext())).getDaoConfig());
        presenter.init();
        list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contact, container, false);
        initFragment();
        return view;
    }

    @Override
    public void bindView() {
        super.bindView();
        listView = (ExpandableListView) view.findViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreashLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2,
                R.color.swipe_color_3, R.color.swipe_color_4);
        swipeRefreshLayout.setProgressBackgroundColor(R.color.swipe_background_color);
        swipeRefreshLayout.setProgressViewEndTarget(true, 150);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.run();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        // Posting defers setRefreshing(true) to the view's message queue, so it runs once the
        // layout is attached. The spinner then shows during the first load and stays on until
        // setRefresh turns it off.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        adapter = new ContactsAdapter(getActivity(), list,
                new int[]{R.layout.layout_contacts_group_item, R.layout.layout_contacts_child_item},
                new int[]{R.id.group_name, R.id.group_num},
                new int[]{R.id.user_icon, R.id.user_name});
        listView.setAdapter(adapter);
        // The listener gets the same list object the adapter uses, so indexes from a click always
        // match the groups currently shown.
        listView.setOnChildClickListener(new MyOnChildItemClickListener(list));
        // Starts the first load straight away through the same path as a pull.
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
    public void setContactList(ContactsEntity contactsEntity) {
        // Clearing first stops repeated refreshes from stacking duplicate groups. The groups are
        // then added in a fixed order, so group position 0 is online, 1 is offline and 2 is
        // strangers, and the click listener depends on that order.
        list.clear();
        ContactsListEntity online = new ContactsListEntity();
        online.setName("在线");
        online.setContactBeans(contactsEntity.getOnline());
        ContactsListEntity offline = new ContactsListEntity();
        offline.setName("离线");
        offline.setContactBeans(contactsEntity.getOffline());
        ContactsListEntity strangers = new ContactsListEntity();
        strangers.setName("陌生人");
        strangers.setContactBeans(contactsEntity.getStrangers());
        list.add(online);
        list.add(offline);
        list.add(strangers);
        // The adapter holds the same list, so a notify is enough to redraw; no new adapter is
        // needed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void answerError() {

    }

    @Override
    public void setRefresh() {
        // This is the only place in the fragment that turns the spinner off, whether it was
        // started by the initial post or by a pull.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the contact groups are fetched again whenever the user comes
        // back to this screen.
        presenter.run();
    }

    public class MyOnChildItemClickListener implements ExpandableListView.OnChildClickListener {

        List<ContactsListEntity> list;

        public MyOnChildItemClickListener(List<ContactsListEntity> list) {
            this.list = list;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Looks up the tapped contact by group index and then child index, and shows its full
            // name in a toast. For example, groupPosition 1 with childPosition 0 is the first
            // offline contact. Returning false reports the click as not handled.
            Toast.makeText(getActivity().getApplicationContext(), list.get(groupPosition)
                    .getContactBeans().get(childPosition).getFullname(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
