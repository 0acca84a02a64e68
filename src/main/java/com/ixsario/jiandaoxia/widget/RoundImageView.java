/*
 * Clips an ImageView's drawing to a circle on every draw.
 */
package com.ixsario.jiandaoxia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle: the canvas is clipped to the largest centred circle before the
 * image is drawn.
 */
public class RoundImageView extends ImageView {
    /**
     * The Path is reused across draws and reset each time, so no new Path is made per frame and a
     * size change takes effect at the next draw.
     */
    private final Path path = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        path.reset();
        // For a 200 by 100 view, the circle is centred at 100,50 with radius 50, and the parts of
        // the image outside it are cut away.
        path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // save and restore bracket the clip, so it applies only to what super.onDraw paints and
        // not to anything the canvas draws afterwards.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
