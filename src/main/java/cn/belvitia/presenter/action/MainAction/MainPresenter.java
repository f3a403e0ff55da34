/*
 * Contract for the main screen: user check, logout, saving the user and cleanup.
 */
package cn.belvitia.presenter.action.MainAction;

import cn.belvitia.model.db.DB_USER;

public interface MainPresenter {

	void run();

	void logout();

	void saveCurrentUser(DB_USER user);

	void onDestroy();


}
