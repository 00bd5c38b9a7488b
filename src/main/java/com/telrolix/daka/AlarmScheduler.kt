/*
 * Schedules and cancels two one-shot exact wake-up alarms: a daily alarm delivered to
 * AlarmReceiver and a reminder delivered to ReminderAlarmReceiver. Each pair of schedule and
 * cancel functions builds the same Intent, action and request code (1 for the alarm, 233 for the
 * reminder), so the PendingIntent passed to cancel matches the one that was scheduled. A time
 * string comes from the caller or, when null, from AppPreferences.
 */
@file:JvmName("AlarmScheduler")

package com.telrolix.daka

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

/**
 * Unlike scheduleReminder, this defaults includeToday to false, so the alarm lands on the next day
 * unless the caller asks otherwise.
 */
fun scheduleAlarm(context: Context, time: String? = null, includeToday: Boolean = false) {
    val timeStr = time ?: AppPreferences.companion.getInstance(context.applicationContext).getNotificationTime()
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, AlarmReceiver::class.java)
    intent.action = "com.telrolix.daka.ALARM"
    // FLAG_ONE_SHOT means each delivery uses up the PendingIntent, so a repeating schedule needs
    // another scheduleAlarm call after it fires.
    val pendingIntent = PendingIntent.getBroadcast(
        context, 1, intent, PendingIntent.FLAG_ONE_SHOT
    )

    // The hour is taken from the first two characters and the minute from the fourth onward, so
    // the time must look like "07:30", which yields 7 and 30.
    val calendar = Calendar.getInstance().apply {
        timeInMillis = System.currentTimeMillis()
        set(Calendar.HOUR_OF_DAY, timeStr.substring(0, 2).toInt())
        set(Calendar.MINUTE, timeStr.substring(3).toInt())
        // With "07:30" at 08:00 and includeToday false, the trigger is tomorrow at 07:30. With
        // includeToday true and a time already passed, the trigger is in the past, and
        // AlarmManager fires such alarms right away.
        if (!includeToday) {
            add(Calendar.DATE, 1)
        }
    }

    alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent
    )
}

/**
 * The parameter order differs from scheduleAlarm (includeToday comes first), and includeToday
 * defaults to true, so callers passing positional arguments must match this order.
 */
fun scheduleReminder(context: Context, includeToday: Boolean = true, time: String? = null) {
    val timeStr = time ?: AppPreferences.companion.getInstance(context.applicationContext).getReminderTime()
    val notificationIntent: Intent = Intent(context, ReminderAlarmReceiver::class.java)
    notificationIntent.action = "com.telrolix.daka.REMINDER"

    val pendingIntent =
        PendingIntent.getBroadcast(context, 233, notificationIntent, PendingIntent.FLAG_ONE_SHOT)
    val calendar = Calendar.getInstance().apply {
        timeInMillis = System.currentTimeMillis()
        set(Calendar.HOUR_OF_DAY, timeStr.substring(0, 2).toInt())
        set(Calendar.MINUTE, timeStr.substring(3).toInt())
        if (!includeToday) {
            add(Calendar.DATE, 1)
        }
    }
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    alarmManager.setExactAndAllowWhileIdle(
        AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent
    )
}

/**
 * This only cancels if the Intent, action and request code 233 match those used in
 * scheduleReminder.
 */
fun cancelReminder(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, ReminderAlarmReceiver::class.java)
    intent.action = "com.telrolix.daka.REMINDER"
    val pendingIntent = PendingIntent.getBroadcast(
        context, 233, intent, PendingIntent.FLAG_ONE_SHOT
    )
    alarmManager.cancel(pendingIntent)
}

fun cancelAlarm(context: Context) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    val intent = Intent(context, AlarmReceiver::class.java)
    intent.action = "com.telrolix.daka.ALARM"
    val pendingIntent = PendingIntent.getBroadcast(
        context, 1, intent, PendingIntent.FLAG_ONE_SHOT
    )
    alarmManager.cancel(pendingIntent)
}
