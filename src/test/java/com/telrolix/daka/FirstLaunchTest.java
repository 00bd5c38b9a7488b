/*
 * Tests MainActivity's start. On a new install it stores the version code and five default
 * preferences, starts ProjectStatusService and then AchievementService, and schedules the ALARM
 * and REMINDER alarms at the default times. A later launch keeps the preferences the user changed
 * and schedules from them.
 */
package com.telrolix.daka;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.telrolix.daka.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** What MainActivity's start sets up on a new install and keeps on later launches. */
public class FirstLaunchTest extends ServiceTestBase {

    private SharedPreferences prefs() {
        return context.getSharedPreferences("com.telrolix.daka.shared_pref", 0);
    }

    private void launch() {
        // setup runs the activity through create, start and resume, and idle then runs what that
        // posted.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @Test
    public void newInstallStoresDefaultsStartsServicesAndSchedulesAlarms() {
        launch();

        assertEquals(14, context.getSharedPreferences("MyPrefsFile", 0).getInt("version_code", -1));
        Map<String, Object> expected = new HashMap<>();
        expected.put(context.getString(R.string.pref_notification_endabled), true);
        expected.put(context.getString(R.string.pref_reminder_enabled), true);
        expected.put(context.getString(R.string.pref_notification_time), "07:00");
        expected.put(context.getString(R.string.pref_reminder_time), "21:00");
        expected.put(context.getString(R.string.pref_allowed_project_number), 3);
        // getAll must equal this map, so no preference other than these five may be stored.
        assertEquals(expected, prefs().getAll());

        // Started services come off the queue in start order, so ProjectStatusService must start
        // first.
        assertEquals(ProjectStatusService.class.getName(), nextStartedService().getComponent().getClassName());
        assertEquals(AchievementService.class.getName(), nextStartedService().getComponent().getClassName());

        Map<String, String> alarms = alarms();
        assertEquals("1 07:00", alarms.get("com.telrolix.daka.ALARM"));
        assertEquals("0 21:00", alarms.get("com.telrolix.daka.REMINDER"));
        assertEquals(2, alarms.size());
    }

    @Test
    public void laterLaunchesKeepChangedPreferences() {
        launch();
        prefs().edit().putBoolean(context.getString(R.string.pref_notification_endabled), false)
                .putString(context.getString(R.string.pref_reminder_time), "20:30").commit();

        // version_code 14 is already stored, so this launch is not a new install and initDefaults
        // is skipped; the reminder is scheduled from the changed 20:30.
        launch();

        assertEquals(false, prefs().getBoolean(context.getString(R.string.pref_notification_endabled), true));
        assertEquals("20:30", AppPreferences.companion.getInstance(context).getReminderTime());
        assertEquals("0 20:30", alarms().get("com.telrolix.daka.REMINDER"));
        assertEquals(LaunchState.NORMAL, VersionChecker.checkVersion(context));
        context.getSharedPreferences("MyPrefsFile", 0).edit().putInt("version_code", 13).commit();
        // A stored code of 13, below the 14 written at install, reads as NEW_VERSION.
        assertEquals(LaunchState.NEW_VERSION, VersionChecker.checkVersion(context));
    }
}
