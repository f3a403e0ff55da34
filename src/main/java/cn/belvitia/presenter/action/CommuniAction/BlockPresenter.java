/*
 * Presenter contract for blocks: init prepares the model, run loads, and getBlocks fetches.
 */
package cn.belvitia.presenter.action.CommuniAction;

public interface BlockPresenter {

    void init();

    void run();

    void getBlocks();

}
