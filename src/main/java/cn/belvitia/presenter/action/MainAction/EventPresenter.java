/*
 * Contract for the events screen: a combined run, plus network and local loads.
 */
package cn.belvitia.presenter.action.MainAction;

public interface EventPresenter {

    void run();

    void getEventsFromNet();

    void getEventsFromLocal();

}
