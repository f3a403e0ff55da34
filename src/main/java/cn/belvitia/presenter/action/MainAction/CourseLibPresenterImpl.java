/*
 * Fills the course library view with free courses, school courses and school categories, using the
 * model's readers. Once model.init succeeds, an offline run shows whatever the model reads and
 * flags a network error. An online run fetches course data, then categories, and pushes all three
 * lists only after both requests succeed. A failure at either network step reports answerError and
 * sets none of the lists.
 */
package cn.belvitia.presenter.action.MainAction;

import android.content.Context;

import cn.belvitia.model.action.MainAction.CourseLibModel;
import cn.belvitia.model.action.MainAction.CourseLibModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.utils.MyNetManager;
import cn.belvitia.view.MainAction.CourseLibView;

import org.xutils.DbManager;

  public class CourseLibPresenterImpl implements CourseLibPresenter {

    Context context;
    CourseLibView view;
    CourseLibModel model;


    public CourseLibPresenterImpl(Context context, CourseLibView view, DbManager.DaoConfig config) {
        this.context = context;
        this.view = view;
        this.model = new CourseLibModelImpl(context, config);
    }

    @Override
    public void run() {
        // If init returns false nothing is read, and the view only receives answerNetError.
        if (model.init()) {
            if (!new MyNetManager(context).isNetworkAvailable()) {
                view.setFreeCourse(model.readFreeCourse());
                view.setSchoolCourse(model.readSchoolCourse());
                view.setSchoolCategory(model.readSchoolCategory());
                // The error is reported after the stored lists are set, so an offline run still
                // shows the model's data.
                view.answerNetError();
            } else {
                getCourses();
            }
        } else {
            view.answerNetError();
        }
    }

    @Override
    public void getCourses() {
        model.getCourseData(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                // Categories are fetched only after the course data succeeds; the view is updated
                // in getCategory, not here.
                getCategory();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getCategory() {
        model.getCategory(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.setFreeCourse(model.readFreeCourse());
                view.setSchoolCourse(model.readSchoolCourse());
                view.setSchoolCategory(model.readSchoolCategory());
                view.answerSuccess();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {
        model.onDestroy();
    }
}
