/*
 * Course summary screen contract covering layout height, two expand toggles, a boxed Integer
 * button id, dialog show and hide, structure display, errors, refresh and enrolment failure.
 */
package cn.belvitia.view.SchoolAction;

import cn.belvitia.model.db.DB_COURSE_CONTENT;

public interface CourseSummaryView {
    void initLayoutHeight();

    void setOverviewExpand();

    void setStructureExpand();

    void setBtn(Integer id);

    void showDialog();

    void hideDialog();

    void showCourseStructure(DB_COURSE_CONTENT db_course_content);

    void answerError();

    void refresh();

    void showEnrolFailed();
}
