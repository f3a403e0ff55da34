/*
 * Home screen contract for clicks on and selection of the home, my-course and event entries, plus
 * adding or showing a fragment through a transaction the caller supplies.
 */
package cn.belvitia.view.MainAction;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public interface HomeView {
    void clickCourseLib();
    void clickCalendarEvent();
    void clickMyCourse();
    void homeSelected();
    void myCourseSelected();
    void eventSelected();
    void addOrShowFragment(FragmentTransaction transaction, Fragment fragment);
    void setOnclick();
}
