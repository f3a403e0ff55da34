/*
 * Course library screen contract: receives school categories, school courses and free courses,
 * with separate success, general error and network error signals.
 */
package cn.belvitia.view.MainAction;

import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;

import java.util.List;

public interface CourseLibView {
    void setSchoolCategory(List<DB_COURSE_CATEGORY> categoryList);
    void setSchoolCourse(List<DB_COURSE_SUMMARY> courseList);
    void setFreeCourse(List<DB_COURSE_SUMMARY> freeCourseList);
    void answerSuccess();
    void answerError();
    void answerNetError();
}
