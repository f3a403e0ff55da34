/*
 * Contract for the course library model: download category and course lists into the local
 * database, report each download through a listener, and read stored visible categories, visible
 * courses and open courses back.
 */
package cn.belvitia.model.action.MainAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_COURSE_CATEGORY;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;

import java.util.List;

public interface CourseLibModel {
    boolean init();
    void getCourseData(MyListener.BaseListener listener);
    void saveCategory(String data, MyListener.BaseListener listener);
    void getCategory(MyListener.BaseListener listener);
    void saveCourses(String data, MyListener.BaseListener listener);
    List<DB_COURSE_CATEGORY> readSchoolCategory();
    List<DB_COURSE_SUMMARY> readSchoolCourse();
    List<DB_COURSE_SUMMARY>readFreeCourse();
    void onDestroy();
}
