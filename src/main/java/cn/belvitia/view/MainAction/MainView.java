/*
 * Main screen hooks for showing a user or guest, checking for updates and reporting logout
 * results.
 */
package cn.belvitia.view.MainAction;

public interface MainView {
    void showUser(Object user);
    void showGuest();
    void checkUpdate();
    void logoutSuccess();
    void logoutError();
}
