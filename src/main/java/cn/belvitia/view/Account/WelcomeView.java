/*
 * Welcome screen callbacks for success or error answers, plus a startAction hook.
 */
package cn.belvitia.view.Account;

public interface WelcomeView {
    public void answerSuccess();
    public void answerError();
    public void startAction();
}
