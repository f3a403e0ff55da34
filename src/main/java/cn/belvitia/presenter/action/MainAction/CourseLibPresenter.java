/*
 * Contract for the course library screen: load, data fetches and cleanup.
 */
package cn.belvitia.presenter.action.MainAction;

public interface CourseLibPresenter {

    void run();

    void getCourses();

    void getCategory();

    void onResume();

    void onDestroy();

}
