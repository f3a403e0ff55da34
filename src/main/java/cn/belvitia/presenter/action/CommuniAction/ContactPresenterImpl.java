/*
 * Presents the contact list. run first shows what model.readContacts returns. When a network is
 * available it then fetches contacts and redraws; offline it stops there and ends the refresh.
 */
package cn.belvitia.presenter.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.CommuniAction.ContactModel;
import cn.belvitia.model.action.CommuniAction.ContactModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.utils.MyNetManager;
import cn.belvitia.view.Communicate.ContactView;

import org.xutils.DbManager;

public class ContactPresenterImpl implements ContactPresenter {

    Context context;
    ContactModel model;

    ContactView view;

    public ContactPresenterImpl(Context context, ContactView view, DbManager.DaoConfig daoConfig) {
        this.context = context;
        this.view = view;
        model = new ContactModelImpl(this.context, daoConfig);
    }

    @Override
    public void init() {
        model.init();
    }

    @Override
    public void run() {
        if (new MyNetManager(context).isNetworkAvailable()) {
            // Online, the current list is shown at once and redrawn after the fetch; setRefresh
            // waits for the callback.
            view.setContactList(model.readContacts());
            getContacts();
        } else {
            view.setContactList(model.readContacts());
            view.setRefresh();
        }
    }

    @Override
    public void getContacts() {
        model.getContacts(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.setContactList(model.readContacts());
                view.setRefresh();
            }

            @Override
            public void onError() {
                // On failure the list shown by run stays visible next to the error.
                view.answerError();
                view.setRefresh();
            }
        });
    }

}
