/*
 * Settings screen hooks: add or remove a fragment, and show user or guest state.
 */
package cn.belvitia.view.Account;

public interface SettingsView {
    void addFragment();
    void removeFragment();
    void setUser();
    void setGuest();

}
