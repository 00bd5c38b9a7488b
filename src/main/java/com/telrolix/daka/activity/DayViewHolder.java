/*
 * Holds the four views of a day card for a RecyclerView item. They are found once by id in the
 * constructor and handed out through getters, so binding code can reuse them without searching the
 * layout again.
 */
package com.telrolix.daka.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrolix.daka.R;

public final class DayViewHolder extends RecyclerView.ViewHolder {

    public final TextView getDateText() {
        return this.dateText;
    }


    public final TextView getCompletionRateText() {
        return this.completionRateText;
    }


    public final LinearLayout getHabitList() {
        return this.habitList;
    }


    public final TextView getNoProgressText() {
        return this.noProgressText;
    }

    private final TextView dateText;
    private final TextView completionRateText;
    private final LinearLayout habitList;
    private final TextView noProgressText;

    /**
     * Each lookup is cast to the type its getter returns, so the layout passed as root must use a
     * TextView or LinearLayout for these ids, or construction throws ClassCastException.
     */
    public DayViewHolder(View root) {
        super(root);
        View view = root.findViewById(R.id.day_card_date);
        this.dateText = (TextView)view;
        view = root.findViewById(R.id.day_card_completion_rate);
        this.completionRateText = (TextView)view;
        view = root.findViewById(R.id.day_card_habit_list);
        this.habitList = (LinearLayout)view;
        view = root.findViewById(R.id.day_card_no_progess_text);
        this.noProgressText = (TextView)view;
    }
}
