/*
 * Base activity driven by xUtils. onCreate requests content transitions, creates the activity,
 * injects annotated views, then runs bindView, initView and operateView automatically. Unlike
 * BaseActivity, its bindView does not initialize the ImageLoader.
 */
package cn.belvitia.kmoodle.application;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.x;

/**
 * Activity父类
 */
public class BaseXActivity extends AppCompatActivity{
    public ImageLoader imageLoader ;

    public BaseXActivity() {
        imageLoader= ImageLoader.getInstance();
    }

    /**
        * 初始化窗口样式
     */
    public void initWindow(){
        //开启内容转场动画
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initWindow();
        super.onCreate(savedInstanceState);
        // Injection runs after super.onCreate and before initActivity, so the hooks can already
        // use the injected fields.
        x.view().inject(this);
        initActivity();
    }

    /**
     * 执行初始化activity
     */
    public void initActivity(){
        bindView();
        initView();
        operateView();
    }
    /**
        * 绑定控件
     * findById() ...
     */
    public void bindView(){

    }

    public void initView(){

    }
    /**
     * 操作控件
        */
    public void operateView() {

    }


}
