/*
 * Course content screen contract: five methods each receive a list of CourseContentEntity for one
 * category, with pager setup from separate view and title lists and an error callback.
 */
package cn.belvitia.view.SchoolAction;

import android.view.View;

import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.entity.net.CourseContentEntity;

import java.util.List;

public interface CourseContentView {

    void showResourceList(List<CourseContentEntity> list);

    void showVideoList(List<CourseContentEntity> list);

    void showForumList(List<CourseContentEntity> list);

    void showHandoutList(List<CourseContentEntity> list);

    void showOtherList(List<CourseContentEntity> list);

    void setViewPager(List<View> lists, List<String> titles);

    void answerError();

    /**
     * Despite the get prefix, this receives a DB_COURSE_CONTENT record and returns nothing.
     */
    void getCourseContent(DB_COURSE_CONTENT db_course_content);
}
