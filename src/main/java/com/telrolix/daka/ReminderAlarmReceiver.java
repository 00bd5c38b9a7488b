package com.telrolix.daka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fired by the reminder alarm: sets up the next day's reminder, then lets
 * ReminderNotificationService decide whether to post it.
 */
public final class ReminderAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        AlarmScheduler.scheduleReminder(context, false, null);
        context.startService(new Intent(context, ReminderNotificationService.class));
    }
}
