/*
 * Draws a habit's stats as a smoothed line chart on an accent background, revealing it from left
 * to right with a sliding cover. Setting stats or coverLeftOffset schedules a redraw. onDraw maps
 * each value to a point, computes Bezier handles, strokes the curve and draws the markers, then
 * paints the cover last. startCoverAnimation drives coverLeftOffset upward, and detaching from the
 * window cancels that animator.
 */
package com.telrolix.daka.chart

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import com.telrolix.daka.R
import org.jetbrains.anko.AnkoLogger

/**
 * Class to provide a graphic view for habit stats chart
 */
class StatsChartView(context: Context, attrs: AttributeSet? = null) : View(context),
    AnkoLogger {
    /**
     * A value of -1 marks a miss: it is plotted at height 100 and drawn as a plain dot.
     */
    var stats: List<Int> = ArrayList()
        set(value) {
            field = value
            postInvalidateOnAnimation()
        }
    /**
     * This is the cover's left edge in pixels. At 0 the cover spans the full width and hides the
     * whole chart.
     */
    var coverLeftOffset = 0f
        set(value) {
            field = value
            postInvalidateOnAnimation()
        }

    var coverAnimator: ValueAnimator? = null

    fun startCoverAnimation() {
        // Moves the edge 2000 px over 2500 ms, a steady 0.8 px per ms.
        val animator = ValueAnimator.ofFloat(0f, 2_000f)
        animator.addUpdateListener {
            coverLeftOffset = it.animatedValue as Float
        }
        animator.duration = 2500
        animator.interpolator = LinearInterpolator()
        coverAnimator = animator
        coverAnimator?.start()

        postInvalidateOnAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val outValue = TypedValue()
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true
        )
        foreground = context.getDrawable(outValue.resourceId)
    }

    override fun onDetachedFromWindow() {
        // Stops the animator so it no longer updates a detached view.
        coverAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * handleX and handleY are added after the point for the outgoing segment and subtracted before
     * it for the incoming one.
     */
    class ChartPoint(
        val x: Float,
        val y: Float,
        var handleX: Float,
        var handleY: Float
    )

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(context.resources.getColor(R.color.colorAccent))
        val linePaint = Paint()
        linePaint.color = context.resources.getColor(R.color.semiTransparentWhite)
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 5F

        val pointFillPaint = Paint()
        pointFillPaint.color = context.resources.getColor(R.color.colorAccent)
        pointFillPaint.style = Paint.Style.FILL

        val pointStrokePaint = Paint()
        pointStrokePaint.color = context.resources.getColor(android.R.color.white)
        pointStrokePaint.style = Paint.Style.STROKE
        pointStrokePaint.strokeWidth = 5F

        val missPaint = Paint()
        missPaint.color = context.resources.getColor(R.color.semiTransparentWhite)
        missPaint.style = Paint.Style.FILL
        missPaint.strokeWidth = 7F

        val rect = canvas.clipBounds
        /**
         * The division is integer division, then the result is scaled by 0.9. A width of 1000 with
         * 5 values gives 250 × 0.9 = 225, so x runs from 0 to 900.
         */
        val horizontalStep = (rect.right - rect.left) / maxOf(stats.size - 1, 1) * 0.9f
        val path = Path()
        val verticalStep = (rect.bottom - rect.top)
        /**
         * A value of 0 sits at 95% of rect.bottom, and 100 sits 85% of the height higher. With top
         * 0 and bottom 200, a value of 50 gives 190 − 85 = 105.
         */
        val points = stats.mapIndexed { index, statsValue ->
            val heightMultiply = if (statsValue == -1) 100f else statsValue.toFloat()
            ChartPoint(
                rect.left + index * horizontalStep,
                ((rect.bottom * 0.95) - (verticalStep * 0.85 * heightMultiply / 100)).toFloat(),
                0f,
                0f
            )
        }

        /**
         * Case 0 reads points[1], so a lone point keeps zero handles.
         */
        if (points.size > 1) {
            // calculate the control points Pi: Bezier curves
            for (i in points.indices) {
                val current = points[i]
                when (i) {
                    0 -> {
                        val next = points[i + 1]
                        current.handleX = (next.x - current.x) / 15
                        current.handleY = (next.y - current.y) / 15
                    }
                    points.size - 1 -> {
                        val prev = points[i - 1]
                        current.handleX = (current.x - prev.x) / 15
                        current.handleY = (current.y - prev.y) / 15
                    }
                    else -> {
                        val next = points[i + 1]
                        val prev = points[i - 1]
                        // Inner handles are 1/15 of the span between the neighbours. Neighbours at
                        // x 0 and 450 give handleX 30.
                        current.handleX = (next.x - prev.x) / 15
                        current.handleY = (next.y - prev.y) / 15
                    }
                }
            }
        }

        /**
         * This also guards stats.last() below, which throws on an empty list.
         */
        if (points.isEmpty()) {
            return
        }

        path.moveTo(points[0].x, points[0].y)
        for (i in 1 until points.size) {
            // Both segments at a point use that point's same handle, so the curve joins smoothly.
            path.cubicTo(
                points[i - 1].let { it.x + it.handleX },
                points[i - 1].let { it.y + it.handleY },
                points[i].let { it.x - it.handleX },
                points[i].let { it.y - it.handleY },
                points[i].x,
                points[i].y
            )
        }
        canvas.drawPath(path, linePaint)

        for (i in points.indices) {
            if (stats[i] < 0) {
                canvas.drawCircle(points[i].x, points[i].y, 5F, missPaint)
            } else {
                canvas.drawCircle(points[i].x, points[i].y, 5F, pointFillPaint)
                canvas.drawCircle(points[i].x, points[i].y, 10F, pointStrokePaint)
            }
        }
        /**
         * Draws a larger ring on the latest value unless it is a miss.
         */
        if (stats.last() > -1) {
            canvas.drawCircle(points.last().x, points.last().y, 10F, pointFillPaint)
            // Set after the loop so only this ring is wider.
            pointStrokePaint.strokeWidth = 6F
            canvas.drawCircle(points.last().x, points.last().y, 15F, pointStrokePaint)
        }
        //draw cover
        val coverPaint = Paint()
        coverPaint.color = context.resources.getColor(R.color.colorAccent)
        coverPaint.style = Paint.Style.FILL
        /**
         * Drawn last in the background color, hiding everything right of coverLeftOffset.
         */
        canvas.drawRect(
            coverLeftOffset,
            rect.top.toFloat(),
            rect.right.toFloat(),
            rect.bottom.toFloat(),
            coverPaint
        )
    }
}
