/*
 * Start-up screen that creates a WelcomePresenter from the application's DAO config, runs it, and
 * opens MainActivity whichever way the presenter answers. answerSuccess and answerError both end
 * in startAction, which also finishes this activity.
 */
package cn.belvitia.kmoodle.myapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.presenter.action.LoginAction.WelcomePresenter;
import cn.belvitia.presenter.action.LoginAction.WelcomePresenterImpl;
import cn.belvitia.view.Account.WelcomeView;

/**
 * 启动页：先取站点令牌，再进入主界面
 */
public class WelcomeActivity extends BaseActivity implements WelcomeView {

    WelcomePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        initActivity();
    }

    @Override
    public void bindView() {
        super.bindView();
        // Must be assigned before operateView calls run and before onDestroy, because both use it.
        presenter = new WelcomePresenterImpl(this, this, ((MyApplication) getApplicationContext()).getDaoConfig());
    }

    @Override
    public void operateView() {
        presenter.run();
    }

    @Override
    public void answerSuccess() {
        startAction();
    }

    // A refused token must not block start-up either.
    @Override
    public void answerError() {
        Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
        startAction();
    }

    @Override
    public void startAction() {
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        // finish takes this screen off the back stack, so Back from MainActivity does not come
        // back here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the end of this screen on to the presenter.
        presenter.onDestroy();
    }
}
