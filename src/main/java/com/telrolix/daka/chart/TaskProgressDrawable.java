/*
 * Renders a grid of round dots, one per TaskStatus given to setItems, five per row, with row 0 at
 * the bottom edge and later rows stacked above it. setHighlighted picks the background fill, and
 * setShowOverlay separately toggles a dark border drawn before the dots. Each draw call regroups
 * the list and creates a new Paint for the border and for each dot, so only the list and the two
 * flags persist between frames.
 */
package com.telrolix.daka.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.telrolix.daka.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;

import org.jetbrains.anko.AnkoLogger;

/**
 * Draws the items as colored dots, five per row,
 * rows stacked upwards from the bottom.
 */
public final class TaskProgressDrawable extends Drawable implements AnkoLogger {

    private final Context context;
    /**
     * Empty until setItems is called; a null list is also accepted and draws no dots.
     */
    private List<TaskStatus> items = CollectionsKt.emptyList();
    private boolean highlighted;
    private boolean showOverlay;

    public TaskProgressDrawable(Context context) {
        this.context = context;
    }

    public final Paint createOverlayPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10f);
        paint.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
        return paint;
    }

    public final Paint createDotPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12f);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    public final void setItems(List<TaskStatus> items) {
        this.items = items;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public final void setShowOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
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
    public String getLoggerTag() {
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // When not highlighted, the fill is opaque white.
        canvas.drawColor(highlighted ? context.getResources().getColor(R.color.colorBackground) : Color.WHITE);

        if(showOverlay) {
            // Sized to the canvas, not the bounds; the 10 px stroke is centred on the edges, so
            // only its inner half is visible.
            canvas.drawRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), createOverlayPaint());
        }

        List<TaskStatus> items = this.items;
        if(items != null) {
            // group the dots into rows of five
            Map<Integer, List<IndexedValue<TaskStatus>>> rows = new LinkedHashMap<>();
            // Integer division puts indexes 0 to 4 in row 0 and 5 to 9 in row 1; the LinkedHashMap
            // keeps rows in ascending order.
            for (IndexedValue<TaskStatus> point : CollectionsKt.withIndex(items)) {
                Integer row = point.getIndex() / 5;
                List<IndexedValue<TaskStatus>> rowPoints = rows.get(row);
                if (rowPoints == null) {
                    rowPoints = new ArrayList<>();
                    rows.put(row, rowPoints);
                }
                rowPoints.add(point);
            }
            for (Map.Entry<Integer, List<IndexedValue<TaskStatus>>> entry : rows.entrySet())
                for (IndexedValue<TaskStatus> point : entry.getValue()) {
                    Paint paint = createDotPaint();
                    // Done items take their own color; pending ones are light gray.
                    paint.setColor(point.getValue().isDone() ? point.getValue().getColor() : Color.LTGRAY);
                    // x = left + 20 + column * 25 and y = bottom - 20 * (row + 1), so index 7 (row
                    // 1, column 2) lands at left + 70, bottom - 40.
                    float x = bounds.left + 20 + (point.getIndex() % 5) * 25;
                    float y = bounds.bottom - 20 * (entry.getKey() + 1);
                    // A zero-length line with a round cap renders as a dot 12 px across.
                    canvas.drawLine(x, y, x, y, paint);
                }
        }
    }

}
