/*
 * Drives the evening reminder from end to end. AlarmScheduler sets a REMINDER alarm, and the
 * receiver, fed that alarm's saved intent, reschedules it one day later and starts
 * ReminderNotificationService. That service posts notification 233 with the reminder text. It
 * posts nothing when there are no habits, when every habit has a record for today, or when the
 * reminder preference is off.
 */
package com.telrolix.daka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.Project;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The evening reminder: alarm -> ReminderAlarmReceiver -> ReminderNotificationService -> id 233. */
public class ReminderTest extends ServiceTestBase {

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * create() alone delivers no intent, so onHandleIntent is called directly to run the check
     * synchronously.
     */
    private void remind() {
        Intent intent = new Intent(context, ReminderNotificationService.class);
        Robolectric.buildService(ReminderNotificationService.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void reminderAlarmPostsReminderAndSchedulesTomorrow() {
        AppPreferences.companion.getInstance(context).initDefaults();
        // Sport covers today, so there is a habit to be reminded of.
        saveProject("Sport", 0, 10, habit("Run", 0, 10));

        AlarmScheduler.scheduleReminder(context, true, null);
        assertEquals("0 21:00", alarms().get("com.telrolix.daka.REMINDER"));
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Takes the intent saved in the alarm's PendingIntent so the receiver gets exactly what
        // the alarm would deliver.
        Intent fired = shadowOf(shadowOf(manager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReminderAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        new ReminderAlarmReceiver().onReceive(context, fired);
        // The fired reminder is replaced by the same time one day later, leaving a single alarm.
        assertEquals("1 21:00", alarms().get("com.telrolix.daka.REMINDER"));
        assertEquals(1, alarms().size());
        assertEquals(ReminderNotificationService.class.getName(), nextStartedService().getComponent().getClassName());
        remind();

        Notification n = shadowOf(notifications()).getNotification(233);
        assertEquals(context.getString(R.string.reminder_content),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noReminderWhenTodayIsDoneOrReminderIsOff() {
        AppPreferences.companion.getInstance(context).initDefaults();
        remind();                                    // no habits at all
        assertEquals(0, shadowOf(notifications()).size());

        Project p = saveProject("Sport", 0, 10, habit("Run", 0, 10), habit("Read", 0, 10));
        save(habitId(p, 0), 0, 0);                   // punched
        // A punch and a day off both count as done for today, so no notification is posted.
        save(habitId(p, 1), 1, 0);                   // day off
        remind();
        assertEquals(0, shadowOf(notifications()).size());

        RecordService.Companion.obtain(context).deleteTodayRecords(habitId(p, 1));
        // With Read open again, only the disabled preference can stop the notification.
        context.getSharedPreferences("com.telrolix.daka.shared_pref", 0).edit()
                .putBoolean(context.getString(R.string.pref_reminder_enabled), false).commit();
        remind();
        assertEquals(0, shadowOf(notifications()).size());
    }
}
