/*
 * Lists the accounts stored in the local database inside the settings screen and lets the user
 * switch the logged-in account. operateView fills the shared list with logged-in users first, then
 * the rest. The adapter built in initView holds that same list object, so clearing it, refilling
 * it and calling notifyDataSetChanged refreshes the rows. Tapping a logged-out row stores it in
 * selected_user and opens the confirmation dialog built in bindView. That dialog's OK handler
 * marks the first row logged out and the chosen user logged in, saves both, caches the user as
 * JSON, broadcasts a login action, and has the host activity and this list reload.
 */
package cn.belvitia.kmoodle.myapp.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseFragment;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.myAdapter.AccountsAdapter;
import cn.belvitia.model.config.FileConfig;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.utils.FileManagerContext;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AccountsFragment extends BaseFragment {

    /**
     * Cast in onCreate, so the fragment must be attached to a SettingsActivity or a
     * ClassCastException is thrown there.
     */
    SettingsActivity activity;
    // 数据库链接
    DbManager db;
    // 适配器
    AccountsAdapter adapter;
    // 列表
    List<DB_USER> list;
    // 列表
    RecyclerView recyclerView;
    // 添加账户
    RelativeLayout addAccount;
    // Dialog
    MaterialDialog dialog;

    DB_USER selected_user;

    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = x.getDb(((MyApplication) getActivity().getApplicationContext()).getDaoConfig());
        // Created once and only cleared or refilled afterwards, because the adapter keeps this
        // exact reference.
        list = new ArrayList<>();
        activity = (SettingsActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindView finds its child views through this field, so it must hold the inflated layout
        // before bindView runs.
        view = inflater.inflate(R.layout.fragment_accounts, container, false);
        initFragment();
        return view;
    }

    @Override
    public void bindView() {
        super.bindView();
        addAccount = (RelativeLayout) view.findViewById(R.id.settings_add_account);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // One dialog is built and reused for every switch; its OK handler relies on selected_user
        // being set before show is called.
        dialog = new MaterialDialog(getActivity()).setTitle(getResources().getString(R.string.dialog_title_tips))
                .setMessage("您确定要切换到该账号么？")
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 先把当前账户注销
                        list.get(0).setIsLogin(false);
                        // list.get(0) is treated as the current user because operateView puts
                        // logged-in users first; the whole list is saved so the change to that row
                        // is written.
                        try {
                            db.saveOrUpdate(list);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // 再把选中的账户登入
                        selected_user.setIsLogin(true);
                        // The logged-in flag is set in memory before the request and saved next
                        // whatever the request returns, because login's callbacks do nothing.
                        login(selected_user);
                        try {
                            db.saveOrUpdate(selected_user);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        //覆盖缓存内的用户账号,写入此新用户
                        new FileManagerContext(getActivity()).saveCache(FileConfig.CURRENT_USER, new Gson().toJson(selected_user));
                        // Same action and extra as LoginActivity.answerSuccess, so receivers treat
                        // an account switch like a fresh login.
                        Intent intent = new Intent();
                        intent.putExtra("login", "success");
                        intent.setAction("login");
                        activity.sendBroadcast(intent);
                        //重新初始化Activity
                        activity.initActivity();
                        //重新加载数据
                        operateView();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an account only shows a toast.
                Toast.makeText(activity, "添加账号", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        // The id array names the icon, name, email and status views in each row layout.
        adapter = new AccountsAdapter(getActivity(), list, R.layout.layout_settings_accounts_item,
                new int[]{R.id.user_icon, R.id.user_name, R.id.user_email, R.id.user_status});
        adapter.setOnItemClickLitener(new AccountsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, View shared) {
                // Tapping the account that is already logged in closes the panel; removeFragment
                // also clears SettingsActivity's reference, so the next tap on the account row
                // adds a new fragment.
                if (list.get(position).getIsLogin()) {
                    activity.removeFragment();
                    Toast.makeText(getActivity(), "您已登录", Toast.LENGTH_SHORT).show();
                } else {
                    selected_user = list.get(position);
                    dialog.show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void operateView() {
        super.operateView();
        // Cleared first, so repeated reloads, such as the one after a switch, do not duplicate
        // rows.
        list.clear();
        try {
            // Two queries fix the order; for example, stored users A (logged in), B and C give the
            // list [A, B, C], so index 0 is the current user.
            List<DB_USER> loggedIn = db.selector(DB_USER.class).where("isLogin", "=", true).findAll();
            List<DB_USER> loggedOut = db.selector(DB_USER.class).where("isLogin", "=", false).findAll();
            list.addAll(loggedIn);
            list.addAll(loggedOut);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Needs the adapter from initView, so initView must run before operateView.
        adapter.notifyDataSetChanged();
    }

    public void login(DB_USER user) {
        // Posts the username, password and a service name as form body parameters to the token
        // endpoint.
        RequestParams params = new RequestParams("https://moodle.example/login/token.php");
        params.addBodyParameter("username", user.getUsername());
        params.addBodyParameter("password", user.getPassword());
        params.addBodyParameter("service", "kezhi_mobile");

        // The request is asynchronous, and none of its callbacks look at the result.
        x.http().post(params, new Callback.CommonCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
