/*
 * Runs a chat between the local user and one contact. init stores both parties, prepares the
 * model, and creates a handler and a timer task. run shows the pooled messages, then chains four
 * fetches that redraw the list and start the timer; timer message 2 then polls for new received
 * messages. refreash loads history using the values held in entity, and sendMessage appends the
 * newest sent message after it is sent. init must come before run, refreash and onDestroy, because
 * they use the user, other and timerTask fields it sets.
 */
package cn.belvitia.presenter.action.CommuniAction;

import android.content.Context;
import android.os.Message;

import cn.belvitia.model.MyTimerTask.MyTimerTask;
import cn.belvitia.model.MyTimerTask.TimerTaskImpl;
import cn.belvitia.model.action.CommuniAction.ChatModel;
import cn.belvitia.model.action.CommuniAction.ChatModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_MESSAGE;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.local.ChatCacheEntity;
import cn.belvitia.model.entity.net.ContactsEntity;
import cn.belvitia.model.utils.EntityOperateTools;
import cn.belvitia.model.utils.MyHandler;
import cn.belvitia.view.Communicate.ChatView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;

public class ChatPresenterImpl implements ChatPresenter {

    Context context;
    ChatModel model;

    ChatView view;

    /**
     * Holds the values getFromNumber derives from cacheList for each party; refreash passes them
     * to getHistroyMessage.
     */
    ChatCacheEntity entity;
    List<DB_MESSAGE> cacheList;
    DB_USER user;
    ContactsEntity.ContactBean other;

    public ChatPresenterImpl(Context context, ChatView view, DbManager.DaoConfig daoConfig) {
        this.context = context;
        this.view = view;
        model = new ChatModelImpl(context, daoConfig);
        entity = new ChatCacheEntity();
        cacheList = new ArrayList<>();
    }

    @Override
    public void init(Object user, Object other) {
        // The casts throw ClassCastException unless user is a DB_USER and other is a ContactBean.
        this.user = (DB_USER) user;
        this.other = (ContactsEntity.ContactBean) other;
        model.init(this.user, this.other);
        // Only message 2 is acted on here, by starting a poll; every message is then also passed
        // to MyHandler.
        handler = new MyHandler(this.context) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        startTimeTask();
                        break;
                }
                super.handleMessage(msg);
            }

        };
        // The timer task is built with this handler, and getAllSendUnReadedMsg and onDestroy later
        // use it.
        timerTask = new TimerTaskImpl(this.context, handler);
    }

    @Override
    public void run() {
        // Shows the pooled messages at once with mode 0, then refreshes them from the network.
        cacheList = model.readMessagesPool();
        view.setList(cacheList, 0);
        refreshEntity();
        getAllReadedMsg();
    }

    @Override
    public void refreash() {
        // On success the pool is redrawn with mode 1 and the positions are recomputed, so the next
        // pull starts from the new list.
        model.getHistroyMessage(entity.getSendfrom(), entity.getGetfrom(), new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                cacheList = model.readMessagesPool();
                view.setList(cacheList, 1);
                view.setRefresh();
                refreshEntity();
            }

            @Override
            public void onError() {
                // A failure only ends the refresh indicator; the list stays as it is.
                view.setRefresh();
            }
        });
    }

    @Override
    public void getAllReadedMsg() {
        // Chain: received read, received unread, sent read, sent unread, then redraw and start the
        // timer. Any failure stops the chain and shows an error without redrawing.
        model.getReceiveMessage(1, 10, new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getAllUnReadedMsg();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getAllUnReadedMsg() {
        model.getReceiveMessage(0, 10, new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getAllSendReadedMsg();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getAllSendReadedMsg() {
        model.getSendMessage(1, 10, new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getAllSendUnReadedMsg();
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void getAllSendUnReadedMsg() {
        model.getSendMessage(0, 10, new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                // The positions are recomputed before drawing, and noticeMessage(0, 4000) is
                // reached only when all four fetches have succeeded.
                cacheList = model.readMessagesPool();
                refreshEntity();
                view.setList(cacheList, 0);
                timerTask.noticeMessage(0, 4000);
            }

            @Override
            public void onError() {
                view.answerError();
            }
        });
    }

    @Override
    public void sendMessage(String content) {
        // A failed send shows answerSendError and nothing is fetched again.
        model.sendMessage(content, new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                getSendInstanceMsg();
            }

            @Override
            public void onError() {
                view.answerSendError();
            }
        });

    }

    @Override
    public void getSendInstanceMsg() {
        // Fetches one unread sent message, then one read sent message; only when both succeed is
        // readSendInstanceMessage appended. Either failure shows a send error.
        model.getSendMessage(0, 1, new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                model.getSendMessage(1, 1, new MyListener.BaseListener() {
                    @Override
                    public void onSuccess() {
                        view.addMessage(model.readSendInstanceMessage());
                    }

                    @Override
                    public void onError() {
                        view.answerSendError();
                    }
                });
            }

            @Override
            public void onError() {
                view.answerSendError();
            }
        });
    }

    @Override
    public void refreshEntity() {
        // Both values are derived from the same cacheList, so this must follow every reload of
        // cacheList to keep refreash in step.
        entity.setSendfrom(new EntityOperateTools().getFromNumber(cacheList, user.getId()));
        entity.setGetfrom(new EntityOperateTools().getFromNumber(cacheList, other.getId()));
    }

    MyTimerTask timerTask;
    MyHandler handler;

    @Override
    public void startTimeTask() {
        // Called from the handler on message 2. New messages are appended with addList instead of
        // redrawing the list, and failures are ignored without a message.
        model.getReceiveMsgs(0, 10, new MyListener.BaseListener() {
            @Override
            public void onSuccess() {
                view.addList(model.readInstanceMessages());
            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onDestroy() {
        // timerTask is created in init, so calling this before init throws NullPointerException.
        timerTask.onDestroy();
    }
}
