/*
 * ViewPager whose swipe paging can be turned off through setScanScroll. When it is off, both touch
 * methods return false, so the pager neither intercepts nor consumes touches and its child views
 * still receive them. setCurrentItem still changes pages.
 */
package cn.belvitia.kmoodle.mywidget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager
 */
public class MyViewPager extends ViewPager {

    private boolean isCanScroll = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param isCanScroll false时不响应滑动，页面只能由代码切换
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when scrolling is off super is never called and no drag
        // starts.
        return isCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }
}
