/*
 * ScrollView subclass with only the XML constructor, so it can be inflated from layouts and
 * otherwise scrolls just as ScrollView does.
 */
package cn.belvitia.kmoodle.mywidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 聊天记录的滚动容器
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
