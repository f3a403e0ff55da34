/*
 * Three hooks a view implements to initialise, operate on and bind itself.
 */
package cn.belvitia.view;

public interface BaseView {
    void initView();
    void operateView();
    void bindView();
}
