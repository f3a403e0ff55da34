/*
 * Base activity that requests content transitions on its window and holds the shared ImageLoader
 * singleton. Subclasses must call initActivity themselves, which runs bindView, initView and
 * operateView in that order. bindView passes a default configuration to the loader's init, so an
 * override that skips super skips that call.
 */
package cn.belvitia.kmoodle.application;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Activity父类
 */
public class BaseActivity extends AppCompatActivity{
    public ImageLoader imageLoader ;

    public BaseActivity() {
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
        // requestFeature only works before any window content exists, so it runs ahead of
        // super.onCreate and any setContentView.
        initWindow();
        super.onCreate(savedInstanceState);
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
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

    }

    public void initView(){

    }
    /**
     * 操作控件
        */
    public void operateView() {

    }


}
