/*
 * Contract for the user's course list: init, load, data fetch and cleanup.
 */
package cn.belvitia.presenter.action.MainAction;

public interface MyCoursePresenter {

    void init();

    void run();

    void getData();

    void onDestroy();

}
