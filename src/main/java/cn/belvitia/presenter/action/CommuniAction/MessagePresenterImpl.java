/*
 * Presents the message list. run always draws model.readMessageList first. Online it starts the
 * fetch chain in getContacts, whose steps must keep their order because each one starts only from
 * the previous step's success. Offline it ends the refresh at once. Every step's failure ends the
 * refresh indicator and skips the remaining steps.
 */
package cn.belvitia.presenter.action.CommuniAction;

import android.content.Context;

import cn.belvitia.model.action.CommuniAction.MessageModel;
import cn.belvitia.model.action.CommuniAction.MessageModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.utils.MyNetManager;
import cn.belvitia.view.Communicate.MessageView;

import org.xutils.DbManager;

public class MessagePresenterImpl implements MessagePresenter {

    Context context;
    MessageModel model;

    MessageView view;

    public MessagePresenterImpl(Context context, MessageView view,DbManager.DaoConfig daoConfig) {
        this.context=context;
        this.view = view;
        model=new MessageModelImpl(this.context,daoConfig);
    }

    @Override
    public void init(){
        model.init();
    }

    @Override
    public void run() {
        // Both branches draw the current list before any request, so the screen fills even if
        // every fetch later fails.
        if(new MyNetManager(context).isNetworkAvailable()){
            view.setMessageList(model.readMessageList());
            getContacts();
        }else{
            view.setMessageList(model.readMessageList());
            view.setRefresh();
        }
    }

    @Override
    public void getContacts() {
        // Chain: contacts, received read, received unread, sent read, then redraw. A contact
        // failure stops the chain, shows the error and ends the refresh indicator.
        model.getContacts(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getReadedMessages();
            }

            @Override
            public void onError() {
                view.answerError();
                view.setRefresh();
            }
        });
    }

    @Override
    public void getReadedMessages() {
        model.getReadedMessages(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getUnReadMessages();
            }

            @Override
            public void onError() {
                // A failure in this step ends the refresh indicator without an error message, and
                // the last two steps are skipped.
                view.setRefresh();
            }
        });
    }

    @Override
    public void getUnReadMessages() {
        model.getUnReadMessages(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getSendReadedMessages();
            }

            @Override
            public void onError() {
                // A failure here stops the chain, leaving the list drawn by run on screen.
                view.answerError();
                view.setRefresh();
            }
        });
    }

    @Override
    public void getSendReadedMessages() {
        model.getSendReadedMessages(new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                // Only this last step redraws, so data from the earlier steps reaches the view
                // only after every step succeeds.
                view.setMessageList(model.readMessageList());
                view.setRefresh();
            }

            @Override
            public void onError() {
                view.answerError();
                view.setRefresh();
            }
        });
    }

}
