/*
 * Drives login as a chain of three model calls, each started from the previous call's success
 * callback: login, then user info, then courses. Only the final course load reports answerSuccess
 * to the view. A missing network or a failure at any step reports answerError, and the later steps
 * are not started.
 */
package cn.belvitia.presenter.action.LoginAction;

import android.content.Context;

import cn.belvitia.model.action.AccountAction.LoginModel;
import cn.belvitia.model.action.AccountAction.LoginModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.utils.MyNetManager;
import cn.belvitia.view.Account.LoginView;

import org.xutils.DbManager;

public class LoginPresenterImpl implements LoginPresenter {

	Context context;
	LoginView view;
	LoginModel model;


	/**
	 * Builds its own model from the context and database config; onDestroy forwards to that model.
	 */
	public LoginPresenterImpl(Context context, LoginView view, DbManager.DaoConfig config) {
		this.context = context;
		this.view = view;
		model = new LoginModelImpl(context, config);

	}

	@Override
	public void run(Object obj) {
		if (new MyNetManager(context).isNetworkAvailable()) {
			// obj must be a DB_USER, or the cast throws ClassCastException before any model call
			// is made.
			model.login((DB_USER) obj, new MyListener.BaseListener() {
				@Override
				public void onSuccess() {
					getUserInfo();
				}
				@Override
				public void onError() {
					view.answerError();
				}
			});
		} else {
			view.answerError();
		}
	}

	@Override
	public void getUserInfo() {
		model.getUserInfo(new MyListener.BaseListener() {
			@Override
			public void onSuccess() {
				getCourses();
			}
			@Override
			public void onError() {
				view.answerError();
			}
		});
	}

	@Override
	public void getCourses() {
		model.getCourses(new MyListener.BaseListener() {
			@Override
			public void onSuccess() {
				view.answerSuccess();
			}
			@Override
			public void onError() {
				view.answerError();
			}
		});
	}

	@Override
	public void onDestroy() {
		model.onDestroy();
	}

}
