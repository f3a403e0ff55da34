/*
 * Presenter lifecycle: run starts the work and onDestroy releases it.
 */
package cn.belvitia.presenter;

public interface BasePresenter {

    void run();

    void onDestroy();

}
