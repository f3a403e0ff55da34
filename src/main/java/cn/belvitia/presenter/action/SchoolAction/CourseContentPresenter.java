/*
 * Presenter contract for loading a course's content tree and creating a named directory.
 */
package cn.belvitia.presenter.action.SchoolAction;

public interface CourseContentPresenter {
    void getCourseContentTree();
    void createDir(String dirName);
}
