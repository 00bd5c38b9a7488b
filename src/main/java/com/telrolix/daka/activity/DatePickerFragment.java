package com.telrolix.daka.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;
import java.util.HashMap;

public final class DatePickerFragment extends android.support.v4.app.DialogFragment implements DatePickerDialog.OnDateSetListener {
    private final Calendar calendar = Calendar.getInstance();
    private OnDateChosenListener listener;
    private Long maxDate;
    private Long minDate;
    private HashMap viewCache;

    public interface OnDateChosenListener {
        void onDateChosen(int i, int i2, int i3);
    }

    /**
     * Arguments go straight to Calendar.set: year, month counted from 0, and day of month.
     */
    public final DatePickerFragment setDate(int i, int i2, int i3) {
        this.calendar.set(i, i2, i3);
        return this;
    }

    /**
     * Both bounds are epoch milliseconds; they are passed to the picker's setMinDate and
     * setMaxDate.
     */
    public final DatePickerFragment setDateRange(long j, long j2) {
        this.minDate = Long.valueOf(j);
        this.maxDate = Long.valueOf(j2);
        return this;
    }

    public final DatePickerFragment setListener(OnDateChosenListener onDateChosenListener) {
        Intrinsics.checkParameterIsNotNull(onDateChosenListener, "listener");
        this.listener = onDateChosenListener;
        return this;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, so the picker opens on the
        // date given to setDate, or on today.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, this.calendar.get(1), this.calendar.get(2), this.calendar.get(5));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        Intrinsics.checkExpressionValueIsNotNull(datePicker, "picker.datePicker");
        Long l = this.minDate;
        // With no range set, the minimum is 0 and the maximum is Long.MAX_VALUE, which leaves the
        // picker effectively unbounded.
        datePicker.setMinDate(l != null ? l.longValue() : 0);
        datePicker = datePickerDialog.getDatePicker();
        Intrinsics.checkExpressionValueIsNotNull(datePicker, "picker.datePicker");
        l = this.maxDate;
        datePicker.setMaxDate(l != null ? l.longValue() : Long.MAX_VALUE);
        return datePickerDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int i, int i_2, int i_3) {
        Intrinsics.checkParameterIsNotNull(datePicker, "view");
        if (this.listener == null) {
            Intrinsics.throwNpe();
        }
        this.listener.onDateChosen(i, i_2, i_3);
    }
}
