/*
 * Keeps the last result rectangle, in camera preview pixels, and draws it as a green outline
 * scaled to this view. setCameraResolution must be called before any box can appear. setRects
 * stores the rectangle and asks for a redraw, and onDraw skips drawing while the rectangle or the
 * resolution is missing.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyrarex.kakalib.util.KaKaLibConfig;

/**
 * Draws the box of a found code over the preview. The box comes in preview pixels and is mapped to
 * this view, which covers the preview, turned as the preview is displayed
 * (KaKaLibConfig.getCameraDisplayOrientation()). It is drawn only while the scan box is hidden,
 * that is while scanning is stopped on a result.
 */
public class CameraLocateView extends View {

    private final Paint paint = new Paint();

    private View boxView;

    private Point cameraResolution;

    private Rect previewRect;

    public CameraLocateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The outline is three density units thick, for example 6 pixels at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
    }

    public void setBoxView(View boxView) {
        this.boxView = boxView;
    }

    public void setCameraResolution(Point cameraResolution) {
        this.cameraResolution = cameraResolution;
    }

    public void setRects(Rect rect) {
        previewRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null box view does not block drawing; only a visible one does.
        if (previewRect == null || cameraResolution == null || (boxView != null && boxView.getVisibility() == VISIBLE)) {
            return;
        }
        float[] corners = { previewRect.left, previewRect.top, previewRect.right, previewRect.bottom };
        float previewWidth = cameraResolution.x;
        float previewHeight = cameraResolution.y;
        // Turn the preview's corners as the display turns the preview, then scale to this view.
        for (int turns = KaKaLibConfig.getCameraDisplayOrientation() / 90 % 4; turns > 0; turns--) {
            // Each quarter turn maps a point (x, y) to (H - y, x), with H the preview height, then
            // swaps width and height. For example, in a 640x480 preview the rect (100,50,200,150)
            // becomes (330,100,430,200) in a 480x640 frame; an orientation of 270 gives three
            // turns.
            corners = new float[] { previewHeight - corners[3], corners[0], previewHeight - corners[1], corners[2] };
            float swap = previewWidth;
            previewWidth = previewHeight;
            previewHeight = swap;
        }
        // Each axis is scaled on its own, so a view of another aspect ratio stretches the box
        // rather than cropping it.
        float scaleX = getWidth() / previewWidth;
        float scaleY = getHeight() / previewHeight;
        canvas.drawRect(corners[0] * scaleX, corners[1] * scaleY, corners[2] * scaleX, corners[3] * scaleY, paint);
    }
}
