/*
 * Clips drawing to the largest circle that fits the view, centred in it. Example: a 200×100 view
 * gets radius 50 around (100, 50), so the parts outside the circle stay blank.
 */
package cn.belvitia.kmoodle.mywidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片裁剪成以视图中心为圆心的圆
 */
public class MyCircleImageView extends ImageView {

    /**
     * Reused on every draw and reset first, so no new Path is made per frame.
     */
    private Path path = new Path();

    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore keep the clip to this draw, so later drawing on the canvas is not
        // clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
