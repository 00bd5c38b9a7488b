/*
 * Tests the daily notification path. AlarmReceiver schedules its alarm again and starts
 * NotificationService, which posts notification id 1. That notification has a collapsed and an
 * expanded layout and lists today's habits in slots habit1, habit2 and habit3. Starting the
 * service with action habit1 toggles today's record for that slot's habit, stores whether the slot
 * lights up, and broadcasts RECORD_CHANGE_NOTIFICATION with the habit id. With notifications
 * disabled or no habit due today, nothing is posted, stored or broadcast.
 */
package com.telrolix.daka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrolix.daka.database.PunchDatabase;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.HabitRecord;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The daily notification: AlarmReceiver -> NotificationService -> notification id 1 and its taps. */
public class NotificationServiceTest extends ServiceTestBase {
    private static final String CHANGE = "com.telrolix.daka.RECORD_CHANGE_NOTIFICATION";

    private int posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Runs the intent through a freshly created service, as the system does for each start. */
    private void handle(Intent intent) {
        // onHandleIntent is called directly on the test's thread, so its effects can be checked
        // right after it returns.
        Robolectric.buildService(NotificationService.class, intent).create().get().onHandleIntent(intent);
    }

    private Intent tap(String action) {
        // A null action is a plain start that only builds the notification; a slot name as action
        // stands for a tap on that slot.
        return new Intent(context, NotificationService.class).setAction(action);
    }

    @Test
    public void alarmSchedulesTomorrowAndPostsTodaysHabits() {
        AppPreferences.companion.getInstance(context).initDefaults();
        saveProject("Sport", 0, 10, habit("Run", 0, 10), habit("Read", 0, 10));

        // The receiver is called directly, so the ALARM broadcast never goes through the system.
        new AlarmReceiver().onReceive(context, new Intent("com.telrolix.daka.ALARM"));

        assertEquals("1 07:00", alarms().get("com.telrolix.daka.ALARM"));
        // Only the daily alarm is scheduled here; REMINDER is left unscheduled.
        assertEquals(1, alarms().size());
        Intent started = nextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        handle(started);

        Notification n = notification();
        assertEquals(R.layout.notification_layout, n.contentView.getLayoutId());
        assertEquals(R.layout.notification_layout_expanded, n.bigContentView.getLayoutId());
        View expanded = n.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("Run", ((TextView) expanded.findViewById(R.id.habit1_name)).getText().toString());
        assertEquals("Read", ((TextView) expanded.findViewById(R.id.habit2_name)).getText().toString());
        // Two habits fill two slots, and the third slot's block is hidden.
        assertEquals(View.GONE, expanded.findViewById(R.id.habit3_block).getVisibility());
    }

    @Test
    public void postsNothingWhenDisabledOrWithoutHabitsToday() {
        AppPreferences.companion.getInstance(context).initDefaults();
        // This project starts tomorrow, so no habit is due today and nothing is posted, even with
        // notifications on.
        saveProject("Later", 1, 10, habit("Run", 1, 10));
        handle(tap(null));
        assertEquals(0, posted());

        saveProject("Now", 0, 10, habit("Read", 0, 10));
        context.getSharedPreferences("com.telrolix.daka.shared_pref", 0).edit()
                .putBoolean(context.getString(R.string.pref_notification_endabled), false).commit();
        handle(tap(null));
        handle(tap("habit1"));                       // a tap while disabled is dropped
        assertEquals(0, posted());
        assertTrue(RecordService.Companion.obtain(context).getRecords(null, false).isEmpty());
        assertTrue(broadcasts(CHANGE).isEmpty());
    }

    @Test
    public void tapOnFirstSlotTogglesTodaysRecordAndBroadcasts() {
        AppPreferences.companion.getInstance(context).initDefaults();
        saveProject("Sport", 0, 10, habit("Run", 0, 10), habit("Read", 0, 10));
        handle(tap(null));
        PunchDatabase db = PunchDatabase.companion.getOrCreate(context);
        // findStatus maps a slot to the habit shown in it, so the test gets the ids without
        // depending on how slots are filled.
        int run = db.findStatus("habit1").getHabitId();
        int read = db.findStatus("habit2").getHabitId();
        RecordService records = RecordService.Companion.obtain(context);

        handle(tap("habit1"));
        List<HabitRecord> stored = records.getRecords(run, true);
        assertEquals(1, stored.size());
        // The stored record's timestamp falls today or later.
        assertTrue(stored.get(0).getTimeStamp() >= today());
        assertEquals(1, db.findStatus("habit1").getToLightUp());
        assertTrue(records.getRecords(read, true).isEmpty());
        assertEquals(1, broadcasts(CHANGE).size());
        assertEquals(run, broadcasts(CHANGE).get(0).getIntExtra("habitId", -1));
        // The notification is still posted after the tap.
        assertNotNull(notification());

        // A second tap on the same slot removes the record, turns the slot off and broadcasts
        // again, so taps toggle.
        handle(tap("habit1"));
        assertTrue(records.getRecords(run, false).isEmpty());
        assertEquals(0, db.findStatus("habit1").getToLightUp());
        assertEquals(2, broadcasts(CHANGE).size());
    }
}
