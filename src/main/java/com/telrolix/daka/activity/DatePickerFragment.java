/*
 * Presents a date picker dialog and reports the chosen date to a listener. Callers configure it by
 * chaining setDate, setDateRange and setListener before it is shown, because onCreateDialog reads
 * calendar, minDate and maxDate only when the dialog is built. The dialog calls back into
 * onDateSet, which forwards the year, month and day.
 */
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
        void onDateChosen(int year, int month, int day);
    }

    /**
     * month is zero-based as in Calendar, so 0 is January; if this is never called, the calendar
     * holds the current date and time.
     */
    public final DatePickerFragment setDate(int year, int month, int day) {
        this.calendar.set(year, month, day);
        return this;
    }

    /**
     * Both bounds are epoch milliseconds, the unit that DatePicker's setMinDate and setMaxDate
     * take.
     */
    public final DatePickerFragment setDateRange(long minDate, long maxDate) {
        this.minDate = Long.valueOf(minDate);
        this.maxDate = Long.valueOf(maxDate);
        return this;
    }

    public final DatePickerFragment setListener(OnDateChosenListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
        return this;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker opens on the date given to setDate, or on today.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        Intrinsics.checkExpressionValueIsNotNull(datePicker, "picker.datePicker");
        Long bound = this.minDate;
        // An unset minimum becomes 0, the epoch, and an unset maximum becomes Long.MAX_VALUE.
        datePicker.setMinDate(bound != null ? bound.longValue() : 0);
        datePicker = datePickerDialog.getDatePicker();
        Intrinsics.checkExpressionValueIsNotNull(datePicker, "picker.datePicker");
        bound = this.maxDate;
        datePicker.setMaxDate(bound != null ? bound.longValue() : Long.MAX_VALUE);
        return datePickerDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        // A fragment shown without setListener throws a NullPointerException when the user
        // confirms a date.
        if (this.listener == null) {
            Intrinsics.throwNpe();
        }
        this.listener.onDateChosen(year, month, dayOfMonth);
    }
}
