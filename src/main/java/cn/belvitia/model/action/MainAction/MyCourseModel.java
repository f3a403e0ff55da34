/*
 * Contract for the user's enrolled courses: fetch them from the server, record them locally, and
 * read their stored course summaries back.
 */
package cn.belvitia.model.action.MainAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;

import java.util.List;

public interface MyCourseModel {
    void init();
    void getCourses(MyListener.BaseListener listener);
    void saveCourses(String data, MyListener.BaseListener listener);
    List<DB_COURSE_SUMMARY>readCourses();
    void onDestroy();
}
