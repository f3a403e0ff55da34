/*
 * Callbacks a login screen implements to report success or failure of a login attempt.
 */
package cn.belvitia.view.Account;

public interface LoginView {
    public void answerSuccess();
    public void answerError();
}
