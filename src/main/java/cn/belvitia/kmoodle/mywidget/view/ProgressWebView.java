/*
 * WebView with a thin horizontal ProgressBar added as a child at its top-left. The constructor
 * installs its own WebChromeClient, which shows and advances the bar during a load and hides it at
 * 100. onScrollChanged keeps the bar at the visible top. Setting another WebChromeClient later
 * replaces this one, and the bar then stops updating.
 */
package cn.belvitia.kmoodle.mywidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView，进度由自带的WebChromeClient更新
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp converted to pixels, e.g. density 2.0 gives a 6 px bar; the cast drops any
        // fraction.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // AbsoluteLayout params because WebView is an AbsoluteLayout subclass, with x and y
        // starting at 0.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at completion, and any lower value shows it again, so a new
                // load brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    // 进度条是WebView的子视图，随内容滚动时把它移回可见区域的顶部
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Example: scrolling down 300 px sets y to 300, the new scroll offset, so the bar stays at
        // the top edge of what is shown.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
