/*
 * Small stand-in for the UniversalVideoView library (com.universalvideoview), which no package
 * registry here serves. It keeps only what the app calls and hands the work to
 * android.widget.MediaController.
 */
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

/**
 * The view declared in the layout. It wraps a platform MediaController; UniversalVideoView
 * attaches that controller to itself, and the controller shows its bar over the video.
 */
public class UniversalMediaController extends FrameLayout {

    private MediaController controller;

    public UniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new MediaController(context);
    }

    MediaController getController() {
        return controller;
    }

    /**
     * Shows the play/pause and seek bar. It appears once a video has been set on the video view.
     */
    public void show() {
        controller.show();
    }
}
