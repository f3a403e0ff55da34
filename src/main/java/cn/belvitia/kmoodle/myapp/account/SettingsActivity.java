/*
 * Settings screen showing the current user's avatar, an autoplay switch, and rows for downloads,
 * file location, account switching and the about page. bindView reads the cached current user from
 * file and calls setUser when one is found, or setGuest otherwise. setGuest hides the user section
 * and creates an in-memory config with id 0. initView needs that config to set the switch, and
 * operateView saves each later switch change to the database. The account row adds an
 * AccountsFragment to, or removes it from, the settings_account container, and that fragment calls
 * back into initActivity and removeFragment.
 */
package cn.belvitia.kmoodle.myapp.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myapp.media.DownloadActivity;
import cn.belvitia.kmoodle.mywidget.view.MyCircleImageView;
import cn.belvitia.model.action.AccountAction.AccountModel;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_CONFIG;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.utils.FileManagerContext;
import cn.belvitia.model.utils.GsonJson;
import cn.belvitia.view.Account.SettingsView;

import com.andexert.library.RippleView;
import com.kyleduo.switchbutton.SwitchButton;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * SettingsActivity
 * 以XUtils框架方式注入
 *
 * @see BaseXActivity
 */

@ContentView(R.layout.activity_settings_new)
public class SettingsActivity extends BaseXActivity implements SettingsView {

    @ViewInject(R.id.settings_toolbar)
    Toolbar toolbar;

    // userinfo
    @ViewInject(R.id.settings_user_config)
    View settings_user;
    // 当前用户
    @ViewInject(R.id.settings_current_user)
    RippleView currentuser;
    // 切换账户
    @ViewInject(R.id.settings_accountmanager)
    RippleView accountmanager;
    @ViewInject(R.id.manager_status)
    ImageView manager_status;
    @ViewInject(R.id.user_icon)
    MyCircleImageView usericon;
    // 账户管理的Fragment
    AccountsFragment accountsFragment;

    //local
    @ViewInject(R.id.settings_local)
    View settings_local;
    // 下载中心
    @ViewInject(R.id.settings_download_center)
    RippleView download;
    // 文件位置
    @ViewInject(R.id.settings_filelocation)
    RippleView location;

    // 关于我们
    @ViewInject(R.id.settings_about_us)
    RippleView aboutus;

    // switch
    @ViewInject(R.id.switch_autoplay)
    SwitchButton autoplay;

    // 文件管理
    FileManagerContext fileManagerContext;
    // 活动用户
    DB_USER user;
    // 用户配置
    DB_CONFIG config;
    // 数据库链接
    DbManager db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initActivity() {
        // AccountsFragment calls this again after switching accounts, so the screen can pick up
        // the newly cached user.
        super.initActivity();
    }

    @Override
    public void bindView() {
        super.bindView();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // The database must be opened before the user check, because setUser queries it.
        db = x.getDb(((MyApplication) getApplicationContext()).getDaoConfig());
        fileManagerContext = new FileManagerContext(this);
        // A null result, for example when no user is cached, takes the guest path.
        user = GsonJson.parseJson(fileManagerContext.readCache(FileConfig.CURRENT_USER), DB_USER.class);
        if (user == null) {
            setGuest();
        } else {
            setUser();
        }
    }

    @Override
    public void initView() {
        super.initView();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        download.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                startActivity(new Intent(getApplicationContext(), DownloadActivity.class));
            }
        });
        location.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Toast.makeText(SettingsActivity.this, "文件位置尚未完成", Toast.LENGTH_SHORT).show();
            }
        });
        currentuser.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Login status comes from AccountModel, not from whether a user was read from the
                // cache.
                if (AccountModel.getUserStatus(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), user.getFullname(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "您还没有登陆", Toast.LENGTH_SHORT).show();
                }
            }
        });
        accountmanager.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // A non-null fragment means the account panel is open; the arrow icon and the
                // fragment always change together.
                if (accountsFragment == null) {
                    manager_status.setImageDrawable(getResources().getDrawable(R.mipmap.img_course_set_expand));
                    addFragment();
                } else {
                    manager_status.setImageDrawable(getResources().getDrawable(R.mipmap.img_course_set_more));
                    removeFragment();
                }

            }
        });
        aboutus.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                startActivity(new Intent(SettingsActivity.this, AboutUsActivity.class));
            }
        });
        // Relies on config having been set in bindView by setUser or setGuest.
        autoplay.setChecked(config.isAutoplay());

    }

    @Override
    public void operateView() {
        super.operateView();
        // 是否自动播放
        autoplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is added here, not beside setChecked in initView, so loading the
                // stored value does not itself cause a save as long as initView runs first.
                config.setAutoplay(isChecked);
                try {
                    // For a guest, the in-memory config with id 0 is what gets saved.
                    db.saveOrUpdate(config);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setUser() {
        try {
            // The config row is keyed by the user's id; limit(1) with findFirst gives at most one
            // row, or null when none matches.
            config = db.selector(DB_CONFIG.class).where("id", "=", user.getId())
                    .limit(1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // imageLoader is not declared in this class; it loads the profile image URL into the
        // avatar view.
        imageLoader.displayImage(user.getUserprofileimgurl(), usericon);
    }

    @Override
    public void setGuest() {
        // The user section is hidden with INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        settings_user.setEnabled(false);
        settings_user.setVisibility(View.INVISIBLE);
        config = new DB_CONFIG();
        config.setId(0);
        usericon.setImageResource(R.drawable.event);
    }

    @Override
    public void addFragment() {
        // A new fragment is created on each open; its onCreate takes this activity as its host.
        accountsFragment = new AccountsFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.settings_account, accountsFragment).commit();
    }

    @Override
    public void removeFragment() {
        getSupportFragmentManager().beginTransaction()
                .remove(accountsFragment).commit();
        // Set to null so the next tap on the account row counts the panel as closed and adds a new
        // fragment.
        accountsFragment = null;
    }
}
