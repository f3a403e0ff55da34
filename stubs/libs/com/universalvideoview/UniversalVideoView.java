/*
 * Small stand-in for the UniversalVideoView library (com.universalvideoview), which no package
 * registry here serves. It keeps only what the app calls and hands playback to
 * android.widget.VideoView.
 */
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

    /**
     * Told about fullscreen changes, pause and start of playback, and buffering.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(final MediaPlayer mediaPlayer);

        void onStart(final MediaPlayer mediaPlayer);

        void onBufferingStart(final MediaPlayer mediaPlayer);

        void onBufferingEnd(final MediaPlayer mediaPlayer);
    }

    private VideoViewCallback callback;
    // The player of the current video, known once it is prepared.
    private MediaPlayer mediaPlayer;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        callback.onBufferingStart(mp);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        callback.onBufferingEnd(mp);
                    }
                }
                return false;
            }
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        super.setMediaController(controller.getController());
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports the mode to the callback, which resizes the layout around the video.
     */
    public void setFullscreen(boolean fullscreen) {
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }

    // VideoView also calls start() itself once a video asked to play is prepared.
    @Override
    public void start() {
        super.start();
        if (callback != null && isPlaying()) {
            callback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        boolean wasPlaying = isPlaying();
        super.pause();
        if (callback != null && wasPlaying) {
            callback.onPause(mediaPlayer);
        }
    }
}
