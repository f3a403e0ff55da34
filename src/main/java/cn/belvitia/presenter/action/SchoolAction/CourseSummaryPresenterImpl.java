/*
 * Drives a course summary screen from a model that reads course content and the user's courses
 * either from the network or locally. run() sets the layout height and initialises the model with
 * the given course, then loads local data and, when a network is available, network data as well.
 * Each load is a chain of callbacks: content success shows the structure and expands both
 * sections, then starts the user-course load from the same source, and that success reads the
 * course status and passes it to the view's button. A failure at any step calls answerError, and
 * the chain goes no further.
 */
package cn.belvitia.presenter.action.SchoolAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.action.SchoolAction.CourseSummaryModel;
import cn.belvitia.model.action.SchoolAction.CourseSummaryModelImpl;
import cn.belvitia.model.db.DB_COURSE_SUMMARY;
import cn.belvitia.model.utils.MyNetManager;
import cn.belvitia.view.SchoolAction.CourseSummaryView;

import org.xutils.DbManager;

public class CourseSummaryPresenterImpl implements CourseSummaryPresenter {
    Context context;
    CourseSummaryModel model;
    CourseSummaryView view;
    public CourseSummaryPresenterImpl(Context context, CourseSummaryView view, DbManager.DaoConfig config){
        this.context = context;
        this.view = view;
        this.model = new CourseSummaryModelImpl(context, config);
    }
    public void run(DB_COURSE_SUMMARY courseSummary){
        view.initLayoutHeight();
        model.init(courseSummary);
        // Offline, the view gets an error and button state -1 before local data is read. If the
        // local chain succeeds, getCourseStatus later calls setBtn again and replaces the -1.
        if (!new MyNetManager(context).isNetworkAvailable()) {
            view.answerError();
            view.setBtn(-1);
            getContentFromLocal();
        } else {
            // Online, the local load starts first and the network load second. Both chains call
            // showCourseStructure and setBtn, so whichever callback finishes last decides what the
            // view shows.
            getContentFromLocal();
            getContentFromNet();
        }
    }



    @Override
    public void getContentFromNet() {
        model.getCourseContentFromNet(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.showCourseStructure(model.readCourseContent());
                view.setOverviewExpand();
                view.setStructureExpand();
                // The user-course fetch starts only after content has loaded, so a content failure
                // means no status is read from the network path.
                getUserCoursesFromNet();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getContentFromLocal() {
        model.getCourseContentFromLocal(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.showCourseStructure(model.readCourseContent());
                view.setOverviewExpand();
                view.setStructureExpand();
                getUserCoursesFromLocal();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getUserCoursesFromNet() {
        model.getUserCoursesFromNet(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getCourseStatus();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getUserCoursesFromLocal() {
        model.getUserCoursesFromLocal(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getCourseStatus();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getCourseStatus() {
        // The status integer reaches setBtn unchanged; the view must also handle the -1 that run()
        // sets when offline.
        model.getCourseStatus(new MyListener.ReadCStatusListener() {
            @Override
            public void onReturn(Integer cStatus) {
                view.setBtn(cStatus);
            }
        });
    }

    @Override
    public void enrol() {
        // The dialog opens before the request and is hidden on both outcomes. Success refreshes
        // the view, and failure shows an enrolment error first.
        view.showDialog();
        model.enroll(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.refresh();
                view.hideDialog();
            }

            @Override
            public void onError() {
                view.showEnrolFailed();
                view.hideDialog();
            }
        });
    }

    @Override
    public void unEnrol() {

    }

    @Override
    public void onDestroy() {
        model.onDestroy();
    }
}
