/*
 * Base fragment whose initFragment runs the empty hooks bindView, initView and operateView in that
 * order; subclasses override them and call initFragment themselves.
 */
package cn.belvitia.kmoodle.application;

import android.support.v4.app.Fragment;

/**
 * 碎片父类
 */
public class BaseFragment extends Fragment {
    public BaseFragment() {
        super();
    }

    /**
     * 真正初始化碎片
     */
    public void initFragment(){
        bindView();
        initView();
        operateView();
    }

    /**
     * 绑定控件
     */
    public void bindView(){
    }
    /**
     * 初始化视图
     */
    public void initView(){
    }
    /**
     * 操作控件
     */
    public void operateView(){
    }
}
