/*
 * Both paints are set once in the constructor, and onDraw reads only the current size, so a
 * resized view draws its frame and line to fit.
 */
package com.cyrarex.kakalib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan box: a frame with a line across its middle, drawn over its own bounds.
 */
public class KakaLibBarCodeScanView extends View {

    private final Paint framePaint = new Paint();

    private final Paint linePaint = new Paint();

    public KakaLibBarCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.GREEN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The frame is inset by one pixel so that part of its stroke, which is centred on the
        // edges, stays inside the bounds.
        canvas.drawRect(1, 1, width - 1, height - 1, framePaint);
        // Integer division: a height of 301 puts the line at row 150.
        canvas.drawLine(0, height / 2, width, height / 2, linePaint);
    }
}
