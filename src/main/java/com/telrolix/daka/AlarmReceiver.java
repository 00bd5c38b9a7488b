/*
 * Handles an alarm broadcast by calling AlarmScheduler.scheduleAlarm, logging receipt at error
 * level, and starting NotificationService.
 */
package com.telrolix.daka;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AnkoLogger;

public final class AlarmReceiver extends BroadcastReceiver implements AnkoLogger {
    @Override
    public String getLoggerTag() {
        return AnkoLogger.DefaultImpls.getLoggerTag(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The scheduler call comes first, so it runs even if the service start below fails.
        AlarmScheduler.scheduleAlarm(context, null, false);
        String loggerTag = getLoggerTag();
        // The message is logged only if Log.ERROR is enabled for this tag.
        if (Log.isLoggable(loggerTag, Log.ERROR)) {
            // The message is a literal, so the null fallback never applies.
            String message = "Notification alarm received!".toString();
            if (message == null) {
                message = "null";
            }
            Log.e(loggerTag, message);
        }
        // An explicit intent naming NotificationService, with no extras.
        context.startService(new Intent(context, NotificationService.class));
    }
}
