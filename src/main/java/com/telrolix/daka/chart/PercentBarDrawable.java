/*
 * Paints the background color, then fills a darker four-sided shape from the left edge. Its bottom
 * edge spans percent of the bounds width, and its top edge runs 100 px further, which slants the
 * right side. The percent is fixed at construction.
 */
package com.telrolix.daka.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.telrolix.daka.R;

/**
 * Draws a background with a darker slanted bar
 * filled up to the given percent of the width.
 */
public final class PercentBarDrawable extends Drawable {

    private final Context context;
    private final int percent;

    public PercentBarDrawable(Context context, int percent) {
        this.context = context;
        this.percent = percent;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(context.getResources().getColor(R.color.colorBackground));
        Path path = new Path();
        // The arithmetic is integer before the float conversion: a 300 px width at 45 percent
        // gives 13500 / 100 = 135.
        float width = (getBounds().right - getBounds().left) * percent / 100;
        // With no moveTo the path starts at (0, 0), so this first segment runs from the origin to
        // the top-left corner.
        path.lineTo(getBounds().left, getBounds().top);
        path.lineTo(getBounds().left + width + 100, getBounds().top);
        path.lineTo(getBounds().left + width, getBounds().bottom);
        path.lineTo(getBounds().left, getBounds().bottom);
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.colorBackgroundDark));
        canvas.drawPath(path, paint);
    }

}
