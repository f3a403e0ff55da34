/*
 * Pages through views that are built in advance, inside a ViewPager. instantiateItem adds the view
 * at a position to the container and returns that same view as the page key. destroyItem removes
 * it again, and getPageTitle gives the title at the same position.
 */
package cn.belvitia.kmoodle.myAdapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页面视图适配器，views与titles按位置一一对应
 */
public class MyViewAdapter extends PagerAdapter {

    List<View> views;
    List<String> titles;

    public MyViewAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count comes from views alone, so titles needs at least as many entries or
        // getPageTitle throws.
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // TabLayout.setupWithViewPager builds the tab texts from these titles.
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
