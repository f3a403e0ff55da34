/*
 * Syncs and reads the logged-in user's calendar events in three adjacent 30-day windows around a
 * fixed moment. init stamps currenttime in seconds and loads the user whose isLogin flag is set;
 * every other method relies on both, so init must run first. Each get method posts
 * core_calendar_get_calendar_events with its window's start and end. parseEvent then turns the
 * JSON into DB_EVENT rows, and saveEvent stores them before the listener hears success. The read
 * methods query the stored rows with matching boundaries and the user's id, and return an empty
 * list instead of null.
 */
package cn.belvitia.model.action.MainAction;

import android.content.Context;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_EVENT;
import cn.belvitia.model.db.DB_USER;
import cn.belvitia.model.entity.net.EventEntity;
import cn.belvitia.model.utils.GsonJson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EventModelImpl implements EventModel {
    DbManager db;
    Context context;
    DB_USER user;
    /**
     * Unix time in seconds, taken at init and used as the anchor for all windows. Later calls keep
     * using it until init runs again, so the windows do not move with the clock.
     */
    long currenttime;
    public EventModelImpl(Context context, DbManager.DaoConfig config) {
        this.context = context;
        db= x.getDb(config);
    }

    @Override
    public void init() {
        // Divided by 1000 because the request options and the stored timestart are compared in
        // seconds.
        currenttime=System.currentTimeMillis()/1000;
        try {
            // First user with isLogin true. It stays null if there is none or the query throws,
            // and every request and read method dereferences it.
            user=db.selector(DB_USER.class).where("isLogin","=",true).limit(1).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getPastEvent(final MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",user.getToken());
        params.addBodyParameter("wsfunction","core_calendar_get_calendar_events");
        params.addBodyParameter("options[timeend]", String.valueOf(currenttime));
        // 30*24*60*60 is 2,592,000 seconds. With currenttime 1,000,000,000, this asks for events
        // from 997,408,000 to 1,000,000,000.
        params.addBodyParameter("options[timestart]", String.valueOf(currenttime-(30*24*60*60)));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                parseEvent(result);
                // Called after parseEvent has saved the rows, so a listener that reads the
                // database sees the new events.
                listener.onSuccess();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    @Override
    public void getCurrentEvent(final MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",user.getToken());
        params.addBodyParameter("wsfunction","core_calendar_get_calendar_events");
        // With currenttime 1,000,000,000, the window runs from 1,000,000,000 to 1,002,592,000.
        params.addBodyParameter("options[timeend]", String.valueOf(currenttime+(30*24*60*60)));
        params.addBodyParameter("options[timestart]", String.valueOf(currenttime));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                parseEvent(result);
                listener.onSuccess();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void getComingEvent(final MyListener.BaseListener listener) {
        RequestParams params=new RequestParams("https://lms.example/webservice/rest/server.php?moodlewsrestformat=json");
        params.addBodyParameter("wstoken",user.getToken());
        params.addBodyParameter("wsfunction","core_calendar_get_calendar_events");
        params.addBodyParameter("options[timeend]", String.valueOf(currenttime+(60*24*60*60)));
        // Days 30 to 60 ahead: with currenttime 1,000,000,000, start is 1,002,592,000 and end is
        // 1,005,184,000.
        params.addBodyParameter("options[timestart]", String.valueOf(currenttime+(30*24*60*60)));
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                parseEvent(result);
                listener.onSuccess();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listener.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void parseEvent(String data) {
        EventEntity entity= GsonJson.parseJson(data,EventEntity.class);
        // getEvents already yields DB_EVENT objects, so the parsed list is stored without
        // conversion.
        saveEvent(entity.getEvents());
    }

    @Override
    public void saveEvent(List<DB_EVENT> list) {
        try {
            // saveOrUpdate keeps one row per event id, so overlapping fetches update events rather
            // than duplicating them.
            db.saveOrUpdate(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<DB_EVENT> readPastEvent() {
        List<DB_EVENT>list=null;
        try {
            // There is no lower bound, so every stored event that started before currenttime
            // counts as past, not only those from the 30 days the server was asked for.
            list=db.selector(DB_EVENT.class).where("timestart","<",currenttime).and("userid","=",user.getId()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A null from findAll and a DbException both end as an empty list.
        return list==null?new ArrayList<DB_EVENT>():list;
    }

    @Override
    public List<DB_EVENT> readCurrentEvent() {
        List<DB_EVENT>list=null;
        try {

            // From currenttime, up to but not including +30 days, where the coming list starts.
            list=db.selector(DB_EVENT.class).where("timestart",">=",currenttime).and("timestart","<",currenttime+(30*24*60*60)).and("userid","=",user.getId()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list==null?new ArrayList<DB_EVENT>():list;
    }

    @Override
    public List<DB_EVENT> readComingEvent() {
        List<DB_EVENT>list=null;
        try {
            // Both bounds are inclusive. An event starting exactly 30 days out appears here and
            // not in the current list, and one starting exactly 60 days out also appears here.
            list=db.selector(DB_EVENT.class).where("timestart",">=",currenttime+(30*24*60*60)).and("timestart","<=",currenttime+(60*24*60*60)).and("userid","=",user.getId()).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list==null?new ArrayList<DB_EVENT>():list;
    }
}
