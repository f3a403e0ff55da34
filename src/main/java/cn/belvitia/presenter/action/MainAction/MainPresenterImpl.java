/*
 * Connects the main view to its model for three actions: checking for a stored user, logging out
 * and saving a user. run maps checkData's result to showUser with the returned object, or to
 * showGuest on error. logout maps to logoutSuccess or logoutError.
 */
package cn.belvitia.presenter.action.MainAction;

import android.content.Context;

import cn.belvitia.model.action.MainAction.MainModel;
import cn.belvitia.model.action.MainAction.MainModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.view.MainAction.MainView;

import org.xutils.DbManager;

public class MainPresenterImpl implements MainPresenter {

	Context context;
	MainView view;
	MainModel model;

	public MainPresenterImpl(Context context, MainView view, DbManager.DaoConfig config){
			this.context = context;
			this.view = view;
			model = new MainModelImpl(context, config);

		}

	@Override
	public void run() {
		model.checkData(new MyListener.ReadObjectListener() {
			@Override
			public void onSuccess(Object obj) {
				// The model's object goes to the view unchanged, and the view decides how to treat
				// its type.
				view.showUser(obj);
			}

			@Override
			public void onError() {
				view.showGuest();
			}
		});
	}

	@Override
	public void logout(){
		model.logout(new MyListener.BaseListener() {
			@Override
			public void onSuccess() {
				view.logoutSuccess();
			}

			@Override
			public void onError() {
				view.logoutError();
			}
		});

	}

	@Override
	public void saveCurrentUser(DB_USER user) {
		// No callback is passed, so the view is never told whether the save worked.
		model.saveUser(user);
	}

	@Override
	public void onDestroy() {
		model.onDestroy();
	}
}
