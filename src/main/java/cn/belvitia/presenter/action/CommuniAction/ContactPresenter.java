/*
 * Presenter contract for contacts: init prepares the model, run loads, and getContacts fetches.
 */
package cn.belvitia.presenter.action.CommuniAction;

public interface ContactPresenter {

    void init();

    void run();

    void getContacts();

}
