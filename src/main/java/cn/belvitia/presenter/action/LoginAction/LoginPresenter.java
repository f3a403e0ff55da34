/*
 * Contract for a login presenter: credential login, then user info and course loading.
 */
package cn.belvitia.presenter.action.LoginAction;

public interface LoginPresenter {

	void run(Object obj);

	void getUserInfo();

	void getCourses();

	void onDestroy();


}
