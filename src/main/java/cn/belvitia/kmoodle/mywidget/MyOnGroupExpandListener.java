/*
 * Runs after a group opens and collapses every other expanded group. Example: with groups 0 and 2
 * open, expanding 3 collapses 0 and 2 and leaves 3 open. The loop takes the group count from
 * adapter, so it should be the adapter behind listView.
 */
package cn.belvitia.kmoodle.mywidget;

import android.widget.ExpandableListView;

import cn.belvitia.kmoodle.myAdapter.MyCourseContentListAdapter;

/**
 * 展开一组时收起其它组，同一时刻只展开一组
 */
public class MyOnGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

    ExpandableListView listView;
    MyCourseContentListAdapter adapter;

    public MyOnGroupExpandListener(ExpandableListView listView, MyCourseContentListAdapter adapter) {
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (i != groupPosition && listView.isGroupExpanded(i)) {
                listView.collapseGroup(i);
            }
        }
    }
}
