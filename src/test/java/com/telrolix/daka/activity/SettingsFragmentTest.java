/*
 * Tests the settings tab, which each test opens through the bottom navigation. Tests flip switch
 * preferences and pick times, then check the AlarmManager alarms, posted notifications, started
 * services and stored preferences through Robolectric shadows. alarm finds a scheduled alarm by
 * the receiver its pending intent targets, assertAt checks that alarm's trigger by day, hour and
 * minute, and pick drives the time list dialog as a user would.
 */
package com.telrolix.daka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.telrolix.daka.AlarmReceiver;
import com.telrolix.daka.AppPreferences;
import com.telrolix.daka.AppTest;
import com.telrolix.daka.NotificationService;
import com.telrolix.daka.R;
import com.telrolix.daka.ReminderAlarmReceiver;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class SettingsFragmentTest extends AppTest {
    private SettingsFragment fragment;
    private NotificationManager notifications;

    @Before
    public void openSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.nav_settings);
        idle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        notifications = (NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE);
        // A notification built with a channel id needs that channel to exist; post uses channel c.
        notifications.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
        // Empties the started-service queue, so a later getNextStartedService returns only what
        // the test itself caused.
        while (shadowOf((Application) context).getNextStartedService() != null) {
            // drop the services the home screen started
        }
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Application.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each pending intent's saved intent names its receiver. The first alarm aimed at the
            // requested class is returned, or null if there is none.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    /** Asserts the alarm fires at hour:minute, dayOffset days from today. */
    private static void assertAt(ScheduledAlarm alarm, int dayOffset, int hour, int minute) {
        assertNotNull(alarm);
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, dayOffset);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm must be a wake-up at wall-clock time, on the local day of year that is
        // dayOffset days from today.
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    private void post(int id) {
        notifications.notify(id, new Notification.Builder(context, "c").setSmallIcon(R.drawable.hbt_run).build());
    }

    private <T> T preference(int key) {
        // Unchecked cast: the caller's type argument picks the preference class.
        return (T) fragment.findPreference(context.getString(key));
    }

    /** Taps the time preference and picks the time from the list it offers; the row then shows it. */
    private void pick(int key, String time) {
        ListPreference preference = preference(key);
        preference.performClick();
        idle();
        // The preference dialog is a fragment found by the support library's dialog tag.
        DialogFragment dialog = (DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
        int index = Arrays.asList(preference.getEntries()).indexOf(time);
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, index, index);
        idle();
        // The list offers 48 times, and once picked the row's summary shows the chosen time.
        assertEquals(48, preference.getEntries().length);
        assertEquals(time, preference.getSummary().toString());
    }

    @Test
    public void notificationSwitchAndTime() {
        // By default the daily notification alarm is set for 07:00 tomorrow.
        assertAt(alarm(AlarmReceiver.class), 1, 7, 0);
        post(1);
        this.<SwitchPreferenceCompat>preference(R.string.pref_notification_endabled).setChecked(false);
        // Switching off cancels that alarm and clears posted notification 1, while the reminder
        // alarm stays.
        assertNull(alarm(AlarmReceiver.class));
        assertNull(shadowOf(notifications).getNotification(1));
        assertNotNull(alarm(ReminderAlarmReceiver.class));

        this.<SwitchPreferenceCompat>preference(R.string.pref_notification_endabled).setChecked(true);
        assertAt(alarm(AlarmReceiver.class), 1, 7, 0);
        // Switching back on reschedules 07:00 tomorrow and starts the notification service.
        assertEquals(NotificationService.class.getName(),
                shadowOf((Application) context).getNextStartedService().getComponent().getClassName());

        pick(R.string.pref_notification_time, "08:30");
        assertAt(alarm(AlarmReceiver.class), 1, 8, 30);
        // Picking 08:30 moves the alarm and stores the time as the preference value.
        assertEquals("08:30", AppPreferences.companion.getInstance(context).getNotificationTime());
    }

    @Test
    public void reminderSwitchAndTime() {
        // The reminder is set for 21:00 today.
        assertAt(alarm(ReminderAlarmReceiver.class), 0, 21, 0);
        post(233);
        this.<SwitchPreferenceCompat>preference(R.string.pref_reminder_enabled).setChecked(false);
        // Switching it off cancels its alarm and clears notification 233, leaving the notification
        // alarm in place.
        assertNull(alarm(ReminderAlarmReceiver.class));
        assertNull(shadowOf(notifications).getNotification(233));
        assertNotNull(alarm(AlarmReceiver.class));

        this.<SwitchPreferenceCompat>preference(R.string.pref_reminder_enabled).setChecked(true);
        assertAt(alarm(ReminderAlarmReceiver.class), 0, 21, 0);
        pick(R.string.pref_reminder_time, "22:30");
        // Picking 22:30 moves the reminder to that time today.
        assertAt(alarm(ReminderAlarmReceiver.class), 0, 22, 30);
    }

    @Test
    public void countersShowTheirValues() {
        AppPreferences preferences = AppPreferences.companion.getInstance(context);
        android.support.v7.preference.Preference delayed = preference(R.string.pref_delayed_record_number);
        android.support.v7.preference.Preference projects = preference(R.string.pref_allowed_project_number);
        // a new install has no delayed-record credit
        assertEquals("x " + preferences.getDelayedRecordNumber(), delayed.getSummary().toString());
        // Three projects are allowed by default.
        assertEquals("x 3", projects.getSummary().toString());
        preferences.addDelayedRecords(4);
        preferences.incrementAllowedProjectNumber();
        // Both summaries follow counts changed through AppPreferences, without reopening the
        // screen.
        assertEquals("x 4", delayed.getSummary().toString());
        assertEquals("x 4", projects.getSummary().toString());
    }
}
