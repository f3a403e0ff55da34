/*
 * Contract for calendar events: fetch the past, current and coming windows from the server into
 * the local database, then read each window back for the logged-in user.
 */
package cn.belvitia.model.action.MainAction;

import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.db.DB_EVENT;

import java.util.List;

public interface EventModel {
    void init();
    void getPastEvent(MyListener.BaseListener listener);
    void getCurrentEvent(MyListener.BaseListener listener);
    void getComingEvent(MyListener.BaseListener listener);
    void parseEvent(String data);
    void saveEvent(List<DB_EVENT> list);
    List<DB_EVENT>readPastEvent();
    List<DB_EVENT>readCurrentEvent();
    List<DB_EVENT>readComingEvent();
}
