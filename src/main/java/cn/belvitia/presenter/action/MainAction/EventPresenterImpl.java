/*
 * Shows past, current and coming events. It first shows what the model reads, then refreshes the
 * events through three separate network requests. Each request's success callback re-reads only
 * its own list and pushes it to the view, independently of the other two. Each failed request
 * calls answerError on its own, so one refresh can produce up to three error calls.
 */
package cn.belvitia.presenter.action.MainAction;

import android.content.Context;

import cn.belvitia.model.action.MainAction.EventModel;
import cn.belvitia.model.action.MainAction.EventModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.view.MainAction.EventView;

import org.xutils.DbManager;

public class EventPresenterImpl implements EventPresenter {

    EventView view;
    EventModel model;

    public EventPresenterImpl(Context context, EventView view, DbManager.DaoConfig config){
            this.view = view;
            model = new EventModelImpl(context, config);
        }


    @Override
    public void run() {
        // The model is initialised before the local reads and network requests that follow.
        model.init();
        getEventsFromLocal();
        getEventsFromNet();
    }

    @Override
    public void getEventsFromNet() {
        model.getPastEvent(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.setPastList(model.readPastEvent());
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
        model.getCurrentEvent(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.setCurrentList(model.readCurrentEvent());
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
        model.getComingEvent(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.setComingList(model.readComingEvent());
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getEventsFromLocal() {
        // Only reads from the model and issues no network request.
        view.setPastList(model.readPastEvent());
        view.setCurrentList(model.readCurrentEvent());
        view.setComingList(model.readComingEvent());
    }

}
