/*
 * Loads a course's stored structure, caches it as a tree, reads cached tree and content data back,
 * and creates local folders.
 */
package cn.belvitia.model.action.SchoolAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_COURSE_CONTENT;
import cn.belvitia.model.entity.local.TreeContentEntity;

public interface CourseContentModel {
    public void getCourseContent(MyListener.BaseListener listener);

    public void parseContentData();

    public TreeContentEntity readTreeContentData();

    public DB_COURSE_CONTENT readContentData();

    public void createDir(String path);
}
