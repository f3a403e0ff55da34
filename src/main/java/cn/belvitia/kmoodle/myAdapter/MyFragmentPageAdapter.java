/*
 * Feeds a fixed list of fragments to a ViewPager by position. FragmentPagerAdapter calls getItem
 * only for pages that its FragmentManager does not hold yet, so this list supplies the first
 * instance of each page.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 碎片页面适配器
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {

    List<Fragment> list;

    public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1.
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
