/*
 * Callback that receives the loaded result once loading is done; the type of the result is left to
 * the caller.
 */
package cn.belvitia.kmoodle.mywidget;

/**
 * 数据加载完成的回调
 */
public interface LoadFinishCallBack {
    void loadFinish(Object obj);
}
