/*
 * Loads one course's content through a model built from the course record and the database config,
 * then spreads the result over the view. On success the view first gets the raw content data, then
 * five lists taken from the model's tree data: handouts, videos, resources, forums and others. On
 * failure the view only gets an error. Directory creation goes straight to the model.
 */
package cn.belvitia.presenter.action.SchoolAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.action.SchoolAction.CourseContentModel;
import cn.belvitia.model.action.SchoolAction.CourseContentModelImpl;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.view.SchoolAction.CourseContentView;

import org.xutils.DbManager;

public class CourseContentPresenterImpl implements CourseContentPresenter {
    CourseContentModel model;
    CourseContentView view;

    public CourseContentPresenterImpl(Context context, CourseContentView view, DbManager.DaoConfig config, DB_COURSE_SUMMARY course) {
        this.view = view;
        this.model = new CourseContentModelImpl(context, course, config);
    }

    @Override
    public void getCourseContentTree() {
        model.getCourseContent(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                // All reads happen inside onSuccess, so they run only after getCourseContent
                // reports success. readTreeContentData() is called once for each list rather than
                // once overall.
                view.getCourseContent(model.readContentData());
                view.showHandoutList(model.readTreeContentData().getHandouts());
                view.showVideoList(model.readTreeContentData().getVideos());
                view.showResourceList(model.readTreeContentData().getResources());
                view.showForumList(model.readTreeContentData().getForums());
                view.showOtherList(model.readTreeContentData().getOthers());
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void createDir(String dirName) {
        model.createDir(dirName);
    }
}
