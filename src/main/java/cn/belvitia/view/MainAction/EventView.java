/*
 * Event screen contract that takes three event lists (current, coming and past) plus an error
 * signal.
 */
package cn.belvitia.view.MainAction;

import cn.belvitia.model.db.DB_EVENT;

import java.util.List;

public interface EventView {
    void setCurrentList(List<DB_EVENT> currentEventList);
    void setComingList(List<DB_EVENT> comingEventList);
    void setPastList(List<DB_EVENT> pastEventList);
    void answerError();
}
