/*
 * Holds the title TextView of a record card, found once by id when the holder is built and
 * returned by getRecordTitle for binding.
 */
package com.telrolix.daka.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrolix.daka.R;

public final class RecordViewHolder extends RecyclerView.ViewHolder {
    public final TextView getRecordTitle() {
        return this.recordTitle;
    }

    private final TextView recordTitle;

    public RecordViewHolder(View root) {
        super(root);
        View titleView = root.findViewById(R.id.record_title);
        this.recordTitle = (TextView)titleView;
    }
}
