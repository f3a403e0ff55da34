/*
 * Plays the video of one course module and manages its offline copy. bindView parses the module
 * from the "entity" extra, builds the presenter with this activity as its view, and prepares the
 * delete, download and progress dialogs. The presenter reports back through the VideoView methods
 * implemented here. The download state is kept as an integer code on the status icon's tag and
 * read back when the download button is pressed. Fullscreen switching, the 16:9 area size and the
 * saved seek position are tracked in fields shared by the callbacks and the lifecycle methods.
 */
package cn.belvitia.kmoodle.myapp.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belvitia.kmoodle.R;
import cn.belvitia.kmoodle.application.BaseXActivity;
import cn.belvitia.kmoodle.application.MyApplication;
import cn.belvitia.kmoodle.tools.DownloadDialogController;
import cn.belvitia.model.downloadUtils.DownloadInfo;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.model.utils.GsonJson;
import cn.belvitia.presenter.action.Media.VideoPresenterImpl;
import cn.belvitia.view.Media.VideoView;

import com.andexert.library.RippleView;
import com.google.gson.Gson;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

import me.drakeet.materialdialog.MaterialDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video)
public class VideoActivity extends BaseXActivity implements VideoView {

    /**
     * Bundle key that carries mSeekPosition across activity recreation.
     */
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    @ViewInject(R.id.videoView)
    UniversalVideoView videoView;

    @ViewInject(R.id.media_controller)
    UniversalMediaController mediaController;

    @ViewInject(R.id.top_layout)
    View top_layout;

    @ViewInject(R.id.bottom_layout)
    View bottom_layout;

    @ViewInject(R.id.video_description)
    WebView description;

    @ViewInject(R.id.video_back_btn)
    RippleView back_btn;

    @ViewInject(R.id.video_download_btn)
    RippleView download_btn;

    @ViewInject(R.id.video_title)
    TextView title;

    @ViewInject(R.id.download_status)
    ImageView download_status;

    VideoPresenterImpl presenter;

    /**
     * Module parsed from the intent; it titles the screen, is handed to the presenter, and is
     * serialized again when the activity restarts itself after a delete.
     */
    CourseContentEntity.ModulesBean bean;

    MaterialDialog dialog_delete;
    MaterialDialog dialog_download;
    MaterialDialog dialog_progress;

    /**
     * Height of the 16:9 video area, computed once the top layout has a width; onScaleChange
     * restores it when fullscreen ends.
     */
    private int cachedHeight;
    private boolean isFullscreen;
    /**
     * Position read from the video view on pause; it starts at 0, so a resume before any pause
     * seeks to the beginning.
     */
    private int mSeekPosition=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 1.解析传入的数据
     * 2.定义三个Dialog
     */
    @Override
    public void bindView() {
        super.bindView();

        // The "entity" extra must hold module JSON. The presenter gets this activity as its view,
        // so what it finds comes back through startPlay, setDescription, setIsExist, setAutoPlay
        // and setDownloadInfo.
        bean= GsonJson.parseJson(getIntent().getStringExtra("entity"), CourseContentEntity.ModulesBean.class);
        presenter=new VideoPresenterImpl(this,this,((MyApplication)getApplicationContext()).getDaoConfig(),bean);

        title.setText(bean.getName());

        // Confirming deletes the file, starts a fresh copy of this activity with the same module
        // JSON and finishes this one. The new instance then rereads playback and download state
        // from scratch instead of patching this screen.
        dialog_delete=new MaterialDialog(this)
                .setTitle(getResources().getString(R.string.dialog_title_tips))
                .setMessage(getResources().getString(R.string.dialog_message_delete))
                .setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getApplicationContext(), "删除操作", Toast.LENGTH_SHORT).show();
                        presenter.deleteFile();
                        Intent i=new Intent(VideoActivity.this,VideoActivity.class);
                        i.putExtra("entity",new Gson().toJson(bean));
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_delete.dismiss();
                    }
                });

        dialog_download=new MaterialDialog(this)
                .setTitle(getResources().getString(R.string.dialog_title_tips))
                .setMessage(getResources().getString(R.string.dialog_message_download))
                .setPositiveButton(getResources().getString(R.string.dialog_download_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                presenter.downloadFile();
                                // The icon switches to the downloading code right away, without
                                // waiting for the presenter to report progress.
                                setIsExist(2);
                                dialog_download.dismiss();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.dialog_download_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_download.dismiss();
                            }
                        });

        // Created with only buttons; setDownloadInfo fills in the title and content each time
        // before showing it.
        dialog_progress=new MaterialDialog(this)
                .setPositiveButton(getResources().getString(R.string.dialog_download_list),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(getApplicationContext(),DownloadActivity.class));
                                dialog_progress.dismiss();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.dialog_close),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_progress.dismiss();
                            }
                        })
                .setCanceledOnTouchOutside(true);

        download_status.setTag(false);
    }

    /**
     * 1.初始化videoview的显示区域大小
     * 2.初始化videoview的控制器
     * 3.videoview的一些监听
     */
    @Override
    public void initView() {
        super.initView();

        // Media Controller
        videoView.setMediaController(mediaController);
        // The actual sizing is posted to run after layout, because the width is not known yet at
        // this point.
        setVideoAreaSize();
        videoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                VideoActivity.this.isFullscreen = isFullscreen;
                // Fullscreen stretches the top layout over the screen and hides the description
                // area. Leaving fullscreen restores cachedHeight, so setVideoAreaSize must have
                // run first.
                if (isFullscreen) {
                    ViewGroup.LayoutParams layoutParams = top_layout.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    top_layout.setLayoutParams(layoutParams);
                    bottom_layout.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = top_layout.getLayoutParams();
                    layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = cachedHeight;
                    top_layout.setLayoutParams(layoutParams);
                    bottom_layout.setVisibility(View.VISIBLE);
                }

                switchTitleBar(!isFullscreen);
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) { // 视频暂停回调
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) { // 视频开始播放回调
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {// 视频缓冲回调
            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {// 视频结束加载
            }

        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            //视频播放结束
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

        back_btn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Routed through onBackPressed so that in fullscreen the button only exits
                // fullscreen.
                onBackPressed();
            }
        });

        download_btn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Reads the code written by setIsExist: 0 offers a download, 1 offers deletion,
                // and 2 shows progress; any other value does nothing.
                int status= (Integer) download_status.getTag();
                switch (status){
                    //可下载状态
                    case 0:
                        dialog_download.show();
                        break;
                    //已下载状态
                    case 1:
                        dialog_delete.show();
                        break;
                    //下载中的状态
                    case 2:
                        // While a download runs there is no confirmation dialog; the presenter is
                        // asked for the current download info instead.
                        presenter.getDownloadInfo();
                        break;
                }
            }
        });
    }

    @Override
    public void startPlay(String path) {
        videoView.setVideoPath(path);
    }



    @Override
    public void operateView() {
        super.operateView();

        // Starts the presenter, then requests this module's description and its download state.
        presenter.run();
        presenter.getDescription();
        presenter.getDownloadInfo();

    }

    @Override
    public void setDescription(String des) {
        // Both branches load the same intro heading. A null description is replaced by a fixed
        // placeholder paragraph, and otherwise the given HTML is appended after the heading.
        if(des==null)
            description.loadDataWithBaseURL(null, "<div class=\"no-overflow\"><h2><span style=\"font-family:inherit;\">简介：</span><br /></h2><p>\u00a0 \u00a0 \u00a0 这个作者很懒，什么都没有留下</p></div>", "text/html", "utf-8", null);
        else
            description.loadDataWithBaseURL(null, "<div class=\"no-overflow\"><h2><span style=\"font-family:inherit;\">简介：</span><br /></h2>" + des, "text/html", "utf-8", null);
    }

    /**
     * 0 可下载  1 已下载  2 下载中
     * @param status
     */
    @Override
    public void setIsExist(int status) {
        // The code is stored on the tag so the download button can read it back. A value outside 0
        // to 2 changes the tag but leaves the icon as it was.
        download_status.setTag(status);
        switch (status){
            case 0:
                download_status.setImageResource(R.drawable.download_pre);
                break;
            case 1:
                download_status.setImageResource(R.drawable.download_ok);
                break;
            case 2:
                download_status.setImageResource(R.drawable.download_doing);
                break;
        }

    }

    @Override
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        // The controller binds the info into the current dialog, and the dialog it returns
        // replaces the field, so later calls reuse that one.
        dialog_progress.setTitle(downloadInfo.getLabel());
        DownloadDialogController controller=new DownloadDialogController(getApplicationContext());
        controller.bindData(dialog_progress,downloadInfo);
        dialog_progress=controller.getDialog();
        dialog_progress.show();
    }

    /**
     * 显示区域是16:9
     */
    private void setVideoAreaSize() {
        // Posted so it runs after the layout pass, when getWidth reports the real width.
        top_layout.post(new Runnable() {
            @Override
            public void run() {
                int width = top_layout.getWidth();
                // 405/720 equals 9/16. For example, a width of 1080 gives 1080 * 405 / 720 =
                // 607.5, which is truncated to 607.
                cachedHeight = (int) (width * 405f / 720f);
                ViewGroup.LayoutParams videoLayoutParams = top_layout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                top_layout.setLayoutParams(videoLayoutParams);
                videoView.requestFocus();
            }
        });
    }

    /**
     * 设置VideoView自动播放
     * @param autoPlay
     */
    @Override
    public void setAutoPlay(boolean autoPlay) {
        // Without auto play, the controller is shown so the user can start playback by hand.
        if(autoPlay)
            videoView.start();
        else
            mediaController.show();
    }

    @Override
    public void showDialog() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved only while the video is playing; if it was already paused, the
        // earlier saved value is kept.
        if (videoView != null && videoView.isPlaying()) {
            mSeekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("tag", "-->onResume" + mSeekPosition);
        videoView.resume();
        // Seeks to the position saved in onPause or restored from the bundle, or to 0 when neither
        // has happened.
        videoView.seekTo(mSeekPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt yields 0 if the key is absent.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
    }

    private void switchTitleBar(boolean show) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only leaves fullscreen and the activity stays open.
        if (this.isFullscreen) {
            videoView.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

}
