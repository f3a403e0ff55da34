/*
 * Runs the startup step. With a network, it asks the model for a token and maps the callback to
 * answerSuccess or answerError. Without a network, it skips the request and reports answerSuccess
 * at once.
 */
package cn.belvitia.presenter.action.LoginAction;

import android.content.Context;

import cn.belvitia.model.action.AccountAction.WelcomeModel;
import cn.belvitia.model.action.AccountAction.WelcomeModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.utils.MyNetManager;
import cn.belvitia.view.Account.WelcomeView;

import org.xutils.DbManager;

public class WelcomePresenterImpl implements WelcomePresenter {

	Context context;
	WelcomeView view;
	WelcomeModel model;


	public WelcomePresenterImpl(Context context, WelcomeView view, DbManager.DaoConfig config) {
		this.context = context;
		this.view = view;
		model = new WelcomeModelImpl(context, config);

	}

	@Override
	public void run() {
		// Being offline counts as success, so the view moves on without a token; only a failed
		// request made online yields answerError.
		if (!new MyNetManager(context).isNetworkAvailable()) {
			view.answerSuccess();
		} else {
			model.getToken(new MyListener.BaseListener() {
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
	}

	@Override
	public void onDestroy() {
		model.onDestroy();
	}

}
