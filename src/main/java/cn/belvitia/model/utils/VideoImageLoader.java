/*
 * Shows a frame taken from a video URL as a thumbnail in an ImageView. A caller sets the target
 * with setLoader, and optionally the status images with setStatus, before calling init. init
 * starts a worker thread that sends message 0 to show the start image, then decodes the frame. It
 * sends message 1 with the bitmap, or message 2 when no frame was obtained. The handler built in
 * the constructor applies each message to the current imageView field, so a later setLoader call
 * redirects any pending updates.
 */
package cn.belvitia.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.IOException;
import java.util.HashMap;

public class VideoImageLoader {

    Context context;
    MyHandler handler;

    /**
     * Default thumbnail size in pixels; only the four-argument setLoader overrides it.
     */
    int width = 320;
    int height = 240;
    String url;
    ImageView imageView;

    public VideoImageLoader(Context context) {
        this.context = context;
        handler = new MyHandler(this.context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message codes: 0 shows the start resource, 1 shows the bitmap in msg.obj, and 2
                // shows the failure resource. Codes 0 and 2 leave the image unchanged when no
                // resource was set.
                switch (msg.what) {
                    case 0:
                        if (start != null) {
                            imageView.setImageResource(start);
                        }
                        break;
                    case 1:
                        Bitmap bmp = (Bitmap) msg.obj;
                        imageView.setImageBitmap(bmp);
                        break;
                    case 2:
                        if (failed != null) {
                            imageView.setImageResource(failed);
                        }
                        break;
                }
            }
        };
    }

    public void setLoader(ImageView imageView, String url) {
        this.imageView = imageView;
        this.url = url;
    }

    public void setLoader(ImageView imageView, String url, int width, int height) {
        this.imageView = imageView;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                // Decoding runs on this worker thread; its result reaches the view only through
                // the handler.
                Bitmap bmp = createVideoThumbnail(url, width, height);
                if (bmp != null) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = bmp;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();

    }

    /**
     * Drawable resource ids for the loading and failure states; null skips the image change for
     * that state.
     */
    Integer start = null;
    Integer failed = null;

    public void setStatus(Integer start, Integer failed) {
        this.start = start;
        this.failed = failed;
    }

    private Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
        try {
            // The setDataSource overload that takes a header map exists from API level 14; older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // Leaves bitmap null when no frame can be retrieved, which init reports as message 2.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            // release is attempted even after setDataSource fails, and its errors are swallowed so
            // the method still returns.
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }
        // kind is always MICRO_KIND, so any decoded frame is center-cropped and scaled to width by
        // height, and OPTIONS_RECYCLE_INPUT frees the full-size frame.
        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

}
