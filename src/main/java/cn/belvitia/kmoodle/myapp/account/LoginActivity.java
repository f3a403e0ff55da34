/*
 * Login screen that collects a username and password and hands them to a LoginPresenter, which
 * answers through the LoginView callbacks answerSuccess and answerError. bindView looks up the
 * views and builds the presenter and a progress dialog; initView sets the title and wires the back
 * arrow and login button. The progress dialog shown on submit can only be closed by one of the two
 * callbacks.
 */
package cn.belvitia.kmoodle.myapp.account;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.presenter.action.LoginAction.LoginPresenter;
import cn.belvitia.presenter.action.LoginAction.LoginPresenterImpl;
import cn.belvitia.view.Account.LoginView;

import org.xutils.DbManager;

/**
 * LoginActivity
 */

public class LoginActivity extends BaseActivity implements LoginView {

    Toolbar toolbar;
    // 用户
    AutoCompleteTextView edit_username;
    // 密码
    EditText edit_password;
    // 登录键
    Button button_login;

    // 数据库
    DbManager.DaoConfig daoConfig;
    // 登录Presenter
    LoginPresenter presenter;

    // Dialog
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActivity, because bindView finds its views with
        // findViewById.
        setContentView(R.layout.activity_login);
        initActivity();
    }

    @Override
    public void bindView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        edit_username = (AutoCompleteTextView) findViewById(R.id.edit_username);
        edit_password = (EditText) findViewById(R.id.edit_password);
        button_login = (Button) findViewById(R.id.button_login);

        MyApplication app = (MyApplication) getApplicationContext();
        daoConfig = app.getDaoConfig();
        // This activity is passed both as the context and as the LoginView that receives the
        // result.
        presenter = new LoginPresenterImpl(this, this, daoConfig);
        dialog = new ProgressDialog(this);
        // The user cannot dismiss the dialog by touching outside or pressing back, so it stays up
        // until the presenter calls answerSuccess or answerError.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public void initView() {
        getSupportActionBar().setTitle("登录");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DB_USER user = new DB_USER();
                // Both fields are trimmed; empty input is still passed to the presenter.
                user.setUsername(edit_username.getText().toString().trim());
                user.setPassword(edit_password.getText().toString().trim());
                dialog.setTitle("正在登录");
                dialog.show();
                presenter.run(user);
            }
        });
    }

    /*
     * 回调成功，关闭Activity
     * @see LoginView
     */
    @Override
    public void answerSuccess() {
        dialog.dismiss();
        // Broadcasts the same login action as an account switch in AccountsFragment, then leaves
        // the screen through onBackPressed.
        Intent intent = new Intent();
        intent.putExtra("login", "success");
        intent.setAction("login");
        sendBroadcast(intent);
        onBackPressed();
    }

    /*
     * 回调失败，toast error msg
     * @see LoginView
     */
    @Override
    public void answerError() {
        dialog.dismiss();
        // Shows a fixed message; no error detail reaches this method.
        Toast.makeText(this, "oh no", Toast.LENGTH_SHORT).show();
    }

}
