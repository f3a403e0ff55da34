/*
 * My-courses screen contract: receives the course summary list, plus refresh and error signals.
 */
package cn.belvitia.view.MainAction;

import cn.belvitia.model.db.DB_COURSE_SUMMARY;

import java.util.List;

public interface MyCourseView {
    void showMyCourseList(List<DB_COURSE_SUMMARY> courseList);
    void setRefresh();
    void answerError();

}
