/*
 * Presenter contract for a course summary screen: content and user courses from network or local
 * storage, course status, enrolment and cleanup.
 */
package cn.belvitia.presenter.action.SchoolAction;

import cn.belvitia.model.db.DB_COURSE_SUMMARY;

public interface CourseSummaryPresenter {
    void run(DB_COURSE_SUMMARY courseSummary);
    void getContentFromNet();
    void getContentFromLocal();
    void getUserCoursesFromNet();
    void getUserCoursesFromLocal();
    void getCourseStatus();
    void enrol();
    void unEnrol();
    void onDestroy();
}
