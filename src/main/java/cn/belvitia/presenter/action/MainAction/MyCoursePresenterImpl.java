/*
 * Shows the user's own course list. With a network, the list is fetched through the model; without
 * one, it is read from the model. Every path (offline, fetch success and fetch error) ends with
 * setRefresh on the view.
 */
package cn.belvitia.presenter.action.MainAction;

import android.content.Context;

import cn.belvitia.model.action.MainAction.MyCourseModel;
import cn.belvitia.model.action.MainAction.MyCourseModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.utils.MyNetManager;
import cn.belvitia.view.MainAction.MyCourseView;

import org.xutils.DbManager;

public class MyCoursePresenterImpl implements MyCoursePresenter {
    Context context;
    MyCourseView view;
    MyCourseModel model;

    public MyCoursePresenterImpl(Context context, MyCourseView view, DbManager.DaoConfig config) {
        this.context = context;
        this.view = view;
        model = new MyCourseModelImpl(context, config);
    }

    @Override
    public void init() {
        model.init();
    }

    @Override
    public void run() {
            if (new MyNetManager(context).isNetworkAvailable()) {
                getData();
            } else {
                view.showMyCourseList(model.readCourses());
                view.setRefresh();
            }
    }

    @Override
    public void getData() {
        model.getCourses(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                // After a successful fetch, the list is re-read from the model rather than taken
                // from the callback.
                view.showMyCourseList(model.readCourses());
                view.setRefresh();
            }

            @Override
            public void onError() {
                // On error, only the error and setRefresh reach the view; no list is pushed.
                view.answerError();
                view.setRefresh();
            }
        });
    }

    @Override
    public void onDestroy() {
        model.onDestroy();
    }


}
