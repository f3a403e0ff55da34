/*
 * Connects a video view to a model built from a context, database config and course module, and
 * forwards most calls to that model. run() calls model.init() before it queries the model, then
 * picks a play source. The view gets an integer through setIsExist: 1 when a local file exists, 0
 * when streaming or after a download-info error, and 2 once download info arrives.
 */
package cn.belvitia.presenter.action.Media;

import android.content.Context;

import cn.belvitia.model.action.MediaAction.VideoModel;
import cn.belvitia.model.action.MediaAction.VideoModelImpl;
import cn.belvitia.model.action.MyListener;
import cn.belvitia.model.downloadUtils.DownloadInfo;
import cn.belvitia.model.entity.net.CourseContentEntity;
import cn.belvitia.view.Media.VideoView;

import org.xutils.DbManager;

public class VideoPresenterImpl implements VideoPresenter{
    VideoModel model;
    VideoView view;


    public VideoPresenterImpl(Context context, VideoView view, DbManager.DaoConfig config, CourseContentEntity.ModulesBean modulesBean){
        this.view = view;
        model = new VideoModelImpl(context, config, modulesBean);
    }
    @Override
    public void run() {
        model.init();
        // A local copy is played from its path; otherwise the remote URL is streamed. In both
        // branches auto-play is set before startPlay.
        if (model.isExist()){
            view.setAutoPlay(model.autoPlay());
            view.startPlay(model.getVideoPath());
            view.setIsExist(1);
        }else{
            view.setAutoPlay(model.autoPlay());
            view.startPlay(model.getVideoUrl());
            view.setIsExist(0);
        }
    }

    @Override
    public void getVideo() {

    }

    @Override
    public void getDescription() {
        view.setDescription(model.getDescription());
    }

    @Override
    public void downloadFile() {
        model.downloadFile();
    }

    @Override
    public void getDownloadInfo() {
        // The result comes back through a callback. On success the untyped payload is cast to
        // DownloadInfo, so the model must pass that type or the cast throws ClassCastException.
        model.getDownloadInfo(new MyListener.ReadObjectListener() {
            @Override
            public void onSuccess(Object data) {
                view.setDownloadInfo((DownloadInfo)data);
                view.setIsExist(2);
            }

            @Override
            public void onError() {
                view.setIsExist(0);
            }
        });
    }

    @Override
    public void deleteFile() {
        model.deleteFile();
    }

    @Override
    public void onDestroy() {

    }
}
