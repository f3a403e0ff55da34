/*
 * Hosts three fragments, MessageFragment, ContactFragment and BlockFragment, in a MyViewPager
 * linked to a TabLayout. Each tab swaps between a plain and a selected icon and sets the toolbar
 * title as the selection changes. A MaterialSearchView queries a CommunityModel as the user types.
 * It collects the results in searchlist and offers their full names as suggestions. Submitting a
 * query looks up the id of the user with that name. bindView creates the tabs, fragments and
 * model, and initView attaches the pager adapter and the listeners that use them, so bindView must
 * run first.
 */
package cn.belvitia.kmoodle.myapp.communicate;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.myAdapter.MyFragmentPageAdapter;
import cn.belvitia.kmoodle.mywidget.view.MyViewPager;
import cn.belvitia.model.action.CommuniAction.CommunityModel;
import cn.belvitia.model.action.CommuniAction.CommunityModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.view.Communicate.CommuniacteView;

import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_communicate)
public class CommunicateActivity extends BaseXActivity implements CommuniacteView{

    /**
     * Returns the injected bottom card as a plain ViewGroup for callers outside this activity.
     */
    public ViewGroup getBottomBar() {
        return bottomBar;
    }

    @ViewInject(R.id.bottom_layout)
    CardView bottomBar;

    @ViewInject(R.id.search_view)
    MaterialSearchView searchView;

    @ViewInject(R.id.viewPager)
    MyViewPager viewPager;

    @ViewInject(R.id.tablayout)
    TabLayout tabLayout;

    @ViewInject(R.id.toolbar)
    Toolbar toolbar;

    String[] suggestion;

    List<Fragment> tabList;//底部三个导航栏的fragment集合
    MyFragmentPageAdapter adapter;

    /**
     * tabtag, tabicon, tabiconselected and titles are parallel by index 0 to 2. Each tab's tag is
     * its index, and the selection listener reads it back to pick the page, the icons and the
     * title.
     */
    int[] tabtag = new int[]{0,1,2};
    //底部导航栏图标
    int[] tabicon = new int[]{R.drawable.commu_message,R.drawable.commu_contact, R.drawable.commu_block};
    int[] tabiconselected = new int[]{R.drawable.commu_message_selected,R.drawable.commu_contact_selected, R.drawable.commu_block_selected};
    String[] titles = new String[]{"消息列表", "联系人", "屏蔽列表"};

    //访问学习社区的MODEL
    CommunityModel model;
    //搜索到的用户集合
    List<ContactsEntity.ContactBean> searchlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void bindView() {
        super.bindView();

        setSupportActionBar(toolbar);

        setSupportToolbarTitle(titles[0]);

        tabLayout.setTabTextColors(Color.GRAY, getResources().getColor(R.color.colorPrimary_Blue));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary_Blue));
        tabLayout.setBackgroundColor(Color.WHITE);

        // setupWithViewPager in initView rebuilds the tabs from the adapter, so the icons set here
        // are later set again in the loop there.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.commu_message_selected),true);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.commu_contact),false);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.commu_block),false);

        viewPager.setScanScroll(true);
        //加载子Fragment
        Fragment message = new MessageFragment();
        Fragment contact = new ContactFragment();
        Fragment block = new BlockFragment();

        tabList = new ArrayList<>();
        tabList.add(message);
        tabList.add(contact);
        tabList.add(block);

        searchlist = new ArrayList<>();

        model = new CommunityModelImpl(this);
        model.init();
    }

    @Override
    public void initView() {
        super.initView();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //绑定adpter
        adapter = new MyFragmentPageAdapter(getSupportFragmentManager(), tabList);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);//粘连viewPager
        tabLayout.setTabsFromPagerAdapter(adapter);//粘连adpter

        // tabList holds three fragments and every array has three entries. Adding a page needs a
        // new entry in each array, or the index goes out of range.
        for (int i = 0; i<tabList.size(); i++){
            tabLayout.getTabAt(i).setIcon(tabicon[i]);
            tabLayout.getTabAt(i).setTag(tabtag[i]);
        }
        //底部导航栏与viewPager同步
        viewPager.setCurrentItem(0);
        tabLayout.getTabAt(0).setIcon(tabiconselected[0]);
        // The listener moves the pager itself with setCurrentItem. For example, tapping the second
        // tab reads tag 1, shows page 1, gives it commu_contact_selected and titles[1], and
        // onTabUnselected resets the first tab to tabicon[0].
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int p = (int) tab.getTag();
                viewPager.setCurrentItem(p);
                tabLayout.getTabAt(p).setIcon(tabiconselected[p]);
                setSupportToolbarTitle(titles[p]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int p = (int) tab.getTag();
                tabLayout.getTabAt(p).setIcon(tabicon[p]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        searchView.setVoiceSearch(false);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            //点击键盘搜索
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Pressing search looks up the id of the user whose full name equals the query,
                // giving 0 when none match. Returning false leaves the default handling to the
                // search view.
                getSelectedUserId(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text empties the collected results. Any other text starts an
                // asynchronous search, and its results are added in transList on success. Errors
                // are ignored.
                if (newText.length() == 0 || newText.equals("")){
                    searchlist.clear();
                }else {
                    model.getSearchs(new MyListener.BaseListener() {
                        @Override
                        public void onSuccess() {
                            transList(model.readSearchs());
                        }

                        @Override
                        public void onError() {

                        }
                    }, newText);
                }
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {

            }

            @Override
            public void onSearchViewClosed() {

            }
        });

    }

    @Override
    public void operateView() {
        super.operateView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.communicate_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The search view opens from the toolbar's search menu item.
        searchView.setMenuItem(item);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search and only leaves the activity when no search is open.
        if (searchView.isSearchOpen()){
            searchView.closeSearch();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void setSupportToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void transList(List<ContactsEntity.ContactBean> list) {
        if (list != null){
            // Results pile up across queries until more than 100 are held. Then the list is
            // cleared before new ones are added, so 101 held plus 5 new leaves 5. Suggestions are
            // rebuilt from every held entry, so the same name can appear more than once.
            if (searchlist.size() > 100){
                searchlist.clear();
            }
            searchlist.addAll(list);
            suggestion = new String[searchlist.size()];
            for (int i = 0; i<searchlist.size(); i++){
                suggestion[i] = searchlist.get(i).getFullname();
            }
            searchView.setSuggestions(suggestion);
        }
    }

    @Override
    public int getSelectedUserId(String userName) {
        // 0 is returned when no name matches. When several entries share the name, the loop keeps
        // the last one's id.
        int id = 0;
        Log.e("tag",new Gson().toJson(searchlist));
        for (int i = 0; i < searchlist.size(); i++){
            if (userName.equals(searchlist.get(i).getFullname())){
                id = searchlist.get(i).getId();
            }
        }
        return id;
    }

}
