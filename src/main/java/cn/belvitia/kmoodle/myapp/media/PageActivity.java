/*
 * Displays a module's local index.html inside a WebView and layers scripts from the app's assets
 * over it. initView reads the "path" and "entity" extras, loads the two script assets and
 * configures the WebView. operateView then wraps the file's markup between two asset HTML
 * fragments and loads the combined page. After each page finishes, the scripts are injected, and
 * page scripts can call back into Java through the Android bridge. Downloads started in the page
 * are handed to other apps according to URL scheme and suffix, and Back first walks the WebView
 * history.
 */
package cn.belvitia.kmoodle.myapp.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.mywidget.view.ProgressWebView;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.utils.FileService;
import cn.belvitia.model.utils.GsonJson;

import java.io.File;
import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 显示本地页面并注入自定义js
 */
@ContentView(R.layout.activity_page)
public class PageActivity extends BaseXActivity {
    @ViewInject(R.id.toolbar)
    Toolbar toolbar;
    @ViewInject(R.id.webView)
    ProgressWebView webView;
    CourseContentEntity.ModulesBean bean;
    String basePath;
    String path;
    FileService fileService;


    /**
     * Script text read from assets in initView and injected after each page load; it stays empty
     * until then.
     */
    String js = "";
    String landy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindView() {
        super.bindView();
        setSupportActionBar(toolbar);
    }

    @Override
    public void initView() {
        super.initView();
        // Filesystem path of the page. For example, a path extra of "/sd/course" gives
        // "/sd/course/index.html", which operateView reads.
        basePath = getIntent().getStringExtra("path") + "/index.html";
        path = "file://" + basePath;
        bean = GsonJson.parseJson(getIntent().getStringExtra("entity"), CourseContentEntity.ModulesBean.class);
        getSupportActionBar().setTitle(bean.getName());
        fileService = new FileService(this);

        js = fileService.getFromAssets("page.js");
        landy = fileService.getFromAssets("landy_v1.js");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //页面加载完成后注入js
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //注入自定义js
                super.onPageFinished(view, url);
                // Runs page.js and then landy_v1.js on every finished load, including pages
                // reached through links, because a javascript: URL executes in the page currently
                // shown.
                view.loadUrl("javascript:" + js);
                view.loadUrl("javascript:" + landy);
            }

        });
        WebSettings ws = webView.getSettings();
        ws.setDefaultTextEncodingName("utf-8");
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(false);
        ws.setAllowFileAccess(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        // Page scripts reach WebAppInterface as window.Android, and only its @JavascriptInterface
        // methods can be called from JavaScript.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.setDownloadListener(new MyWebViewDownLoadListener());
    }

    @Override
    public void operateView() {
        super.operateView();
        String head = fileService.getFromAssets("loadpre.html");
        String body = "";
        // If index.html cannot be read, body stays empty and only the two asset fragments are
        // shown.
        try {
            body = fileService.readFileSdcard(basePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String tail = fileService.getFromAssets("loaded.html");
        String html = head + body + tail;
        // With the asset base URL, relative references in the combined HTML resolve against the
        // app's assets rather than the module directory.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        System.out.print(html);
    }

    /**
     * js调用Java
     */
    public class WebAppInterface {
        /**
         * Context used to show toasts that page scripts request.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 视频点击处理
     */
    public class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            if (!url.startsWith("file://")) {
                //不是本地文件,直接调用浏览器打开
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else if (url.endsWith("flv") || url.endsWith("mp4")) {
                Intent it = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                it.setDataAndType(uri, "video/*");
                startActivity(it);
            } else if (url.endsWith("swf")) {
                Intent intent_file = new Intent();
                intent_file.setAction(Intent.ACTION_VIEW);

                File file = new File(Uri.parse(url).getPath());
                intent_file.setDataAndType(Uri.fromFile(file), "*/*");
                Toast.makeText(getApplicationContext(), "不支持swf文件播放，请选择第三方播放器", Toast.LENGTH_SHORT).show();
                startActivity(intent_file);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in the WebView before it leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
