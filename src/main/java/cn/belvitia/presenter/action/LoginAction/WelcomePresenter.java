/*
 * Contract for the startup presenter: one run pass and model cleanup.
 */
package cn.belvitia.presenter.action.LoginAction;

public interface WelcomePresenter {

	void run();

	void onDestroy();

}
