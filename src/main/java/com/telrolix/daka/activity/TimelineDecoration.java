/*
 * Draws a vertical timeline to the left of each record card, with a date and a dot beside the
 * first record of every day. The constructor groups the records by formatted day into
 * groupedRecords, where only the first entry of each day keeps a real time stamp and the rest
 * carry -1. getItemOffsets reserves the left strip for the drawing, and onDraw checks
 * groupedRecords at each visible child's adapter position to decide whether to draw.
 */
package com.telrolix.daka.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrolix.daka.DateUtils;
import com.telrolix.daka.R;
import com.telrolix.daka.model.HabitRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

public final class TimelineDecoration extends RecyclerView.ItemDecoration implements org.jetbrains.anko.AnkoLogger {
    /**
     * Left inset in pixels given to every item; the line sits at nine tenths of it and the date is
     * centred at 45 percent of it.
     */
    private final int timelineWidth;
    private final int topPadding;
    private final int bottomPadding;
    private final int rightPadding;
    private final Context context;
    private final List<HabitRecord> records;
    private final float circleRadius ;
    private final List<HabitRecord> groupedRecords;


    public TimelineDecoration(Context context, List<HabitRecord> records) {
        super();
        this.context = context;
        this.records = records;

        this.timelineWidth = 350;
        this.topPadding = 25;
        this.bottomPadding = 25;
        this.rightPadding = 16;
        this.circleRadius = 20F;


        // Group the records by day; only the first record of each day keeps a time stamp
        // LinkedHashMap keeps days in the order they first appear. Records of one day end up
        // together even when they were apart in the input.
        Map recordsByDate = new LinkedHashMap();
        Iterator iterator = records.iterator();

        while(iterator.hasNext()) {
            Object record = iterator.next();
            String dateKey = DateUtils.formatDate$default(((HabitRecord)record).getTimeStamp(), null, 2, null);
            Object existing = recordsByDate.get(dateKey);
            Object group;
            if(existing == null) {
                ArrayList newGroup = new ArrayList();
                recordsByDate.put(dateKey, newGroup);
                group = newGroup;
            } else {
                group = existing;
            }

            ((List)group).add(record);
        }

        // Each day's group becomes a list of copies in the same order, so input days A, B, A
        // flatten to A dated, A with -1, then B dated.
        List dayLists = new ArrayList(recordsByDate.size());
        iterator = recordsByDate.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            List dayCopies = new ArrayList();
            Iterable dayRecords = (Iterable)entry.getValue();
            List undatedRecords = new ArrayList(CollectionsKt.collectionSizeOrDefault(dayRecords, 10));
            Iterator dayIterator = dayRecords.iterator();

            while(dayIterator.hasNext()) {
                HabitRecord dayRecord = (HabitRecord)dayIterator.next();
                int habitId = dayRecord.getHabitId();
                String comments = dayRecord.getComments();
                // Copies keep habit id and comments. The -1 time stamp is the marker that onDraw
                // skips.
                HabitRecord undatedRecord = new HabitRecord(0, habitId, 0, -1L, comments);
                undatedRecords.add(undatedRecord);
            }

            dayCopies.addAll(undatedRecords);

            // add complete timestamp
            HabitRecord firstRecord = (HabitRecord)dayCopies.get(0);
            int firstHabitId = firstRecord.getHabitId();
            String firstComments = firstRecord.getComments();
            long timeStamp = ((HabitRecord)((List)entry.getValue()).get(0)).getTimeStamp();

            HabitRecord datedRecord = new HabitRecord(0, firstHabitId, 0, timeStamp, firstComments);
            dayCopies.set(0,datedRecord);
            //end add
            dayLists.add(dayCopies);

        }

        this.groupedRecords = CollectionsKt.flatten(dayLists);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same insets: 350 left, 25 top, 16 right and 25 bottom.
        outRect.set( this.timelineWidth, this.topPadding, this.rightPadding, this.bottomPadding);
    }

    // Draws the timeline, plus a date label and a dot beside the first record of each day
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        int childCount = parent.getChildCount();
        Paint linePaint = new Paint();
        linePaint.setColor(this.context.getResources().getColor(R.color.colorBackground));
        linePaint.setStrokeWidth(5.0F);
        Paint timePaint = new Paint();
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setTextSize(42.0F);
        timePaint.setColor(this.context.getResources().getColor(R.color.colorAccent));
        Paint circlePaint = new Paint();
        circlePaint.setStrokeWidth(5.0F);
        circlePaint.setColor(this.context.getResources().getColor(R.color.colorPrimary));

        // Integer arithmetic: 350 * 9 / 10 gives 315, the x of the vertical line and of every dot.
        float startX = (float)(this.timelineWidth * 9 / 10);
        // The line is drawn before any child marks, so the dots and labels paint over it.
        canvas.drawLine(startX, (float) parent.getTop(), startX, (float) parent.getBottom(), linePaint);
        IntIterator indexIterator = new IntRange(0, childCount - 1).iterator();

        while(indexIterator.hasNext()) {
            int index = indexIterator.nextInt();
            View child = parent.getChildAt(index);
            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position are skipped, since no grouped entry can be
            // looked up for them.
            if (position == RecyclerView.NO_POSITION) continue;

            // Vertical centre of the dot and text: for a child at top 25 with height 100, 25 - 25
            // + (25 + 100) / 2 gives 62 by integer division, and adding half the radius, 10, gives
            // 72.
            float top = (float)(child.getTop() - this.topPadding + (this.topPadding + child.getHeight()) / 2) + circleRadius / 2 ;
            // 350 * 4.5 / 10 gives 157.5, the centre x of the date text under CENTER alignment.
            float textX = (float)(this.timelineWidth * 4.5 / 10);
            // Shifting by half of descent plus ascent puts the text's vertical middle, rather than
            // its baseline, on top.
            float textY = top - (timePaint.descent() + timePaint.ascent()) / 2;

            // Only entries that kept a real time stamp, the first of each day, get a date and a
            // dot.
            if (this.groupedRecords.get(position).getTimeStamp() != -1L) {

                canvas.drawText(DateUtils.formatDate$default(records.get(position).getTimeStamp(), null, 2, null),
                        textX, textY, timePaint);

                canvas.drawCircle(startX, top, circleRadius, circlePaint);
            }

        }

    }

    @Override
    public String getLoggerTag() {
        return org.jetbrains.anko.AnkoLogger.DefaultImpls.getLoggerTag(this);
    }
}
