/*
 * Drives the project screen under Robolectric. Each test stores one project, launches the activity
 * with it as the intent extra, and acts through the calendar, the day's habit cards, dialogs and
 * the options menu. It then checks the views, the stored records and the delayed-record credits in
 * the app preferences. start must run before any helper that reads activity. select, confirm and
 * tapDelayedRecord idle the main looper so the screen has redrawn before the next assertion.
 */
package com.telrolix.daka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.telrolix.daka.AppPreferences;
import com.telrolix.daka.AppTest;
import com.telrolix.daka.R;
import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.ProjectDao;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.HabitRecord;
import com.telrolix.daka.model.Project;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProjectActivityTest extends AppTest {
    private Project project;
    private ProjectActivity activity;
    private ActivityController<ProjectActivity> controller;

    @Before
    public void storeProject() {
        // The numbers act as day offsets from today. The project and Run span five days back to
        // five ahead and Read starts yesterday, so day -3 lists only Run and the span counts 11
        // days (-5 through 5).
        project = saveProject("Health", -5, 5, habit("Run", -5, 5), habit("Read", -1, 5));
        // as the project list passes it: the stored project with its habits
        project.getHabits().addAll(HabitRepository.companion.getOrCreate(context).getProjectHabits(project.getId(), false));
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so its fragments and day
        // list exist when start returns.
        controller = Robolectric.buildActivity(ProjectActivity.class,
                new Intent(context, ProjectActivity.class).putExtra("project", project)).setup();
        activity = controller.get();
        idle();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first attached fragment of the type, or fails the test if none is attached,
        // rather than yielding null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private ViewGroup dayHabits() {
        return activity.findViewById(R.id.day_habits_block);
    }

    private static Date day(int offset) {
        return new Date(Ui.midnight(offset));
    }

    private void select(Date date) {
        // Calls the calendar's listener directly, as a tap on that date would, with no cell view;
        // the idle lets the day list rebuild.
        fragment(CaldroidFragment.class).getCaldroidListener().onSelectDate(date, null);
        idle();
    }

    private static AlertDialog confirm() {
        // Takes whichever dialog was shown last, so the caller must have just opened the
        // confirmation; the positive click's effects have run once the looper is idled.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private View delayedButton() {
        // Valid only on a day with exactly one habit card, as days -3 and -2 are here.
        assertEquals(1, dayHabits().getChildCount());
        return dayHabits().getChildAt(0).findViewById(R.id.habit_card_delayed_record_btn);
    }

    /** Taps the day's delayed-record button and confirms its dialog. */
    private void tapDelayedRecord() {
        delayedButton().performClick();
        idle();
        confirm();
    }

    @Test
    public void calendarListsTheHabitsOfTheSelectedDay() {
        start();
        // Today both habits are active, and today's card has no delayed-record button.
        assertEquals(2, dayHabits().getChildCount());
        assertTrue(Ui.childWithText(dayHabits(), "Read") != null);
        assertEquals(View.GONE, dayHabits().getChildAt(0).findViewById(R.id.habit_card_delayed_record_btn).getVisibility());
        // Three days back only Run had started, and a past day offers the delayed-record button.
        select(day(-3));
        assertEquals(1, dayHabits().getChildCount());
        assertEquals("Run", ((TextView) dayHabits().getChildAt(0).findViewById(R.id.habit_card_title)).getText().toString());
        assertEquals(View.VISIBLE, delayedButton().getVisibility());
    }

    @Test
    public void delayedRecordSpendsACredit() {
        AppPreferences preferences = AppPreferences.companion.getInstance(context);
        // Two credits beforehand, so one tap should leave one.
        preferences.addDelayedRecords(2);
        start();
        select(day(-3));
        tapDelayedRecord();
        List<HabitRecord> records = RecordService.Companion.obtain(context).getRecords(null, true);
        // The record is a type-0 entry for Run stamped at local midnight of the selected day, not
        // at the time of the tap.
        assertEquals(1, records.size());
        assertEquals(project.getHabits().get(0).getId(), records.get(0).getHabitId());
        assertEquals(0, records.get(0).getType());
        assertEquals(day(-3).getTime(), records.get(0).getTimeStamp());
        assertEquals(1, preferences.getDelayedRecordNumber());
        // Once the day is recorded, its button is hidden.
        assertEquals(View.GONE, delayedButton().getVisibility());
    }

    @Test
    public void withoutCreditsTheFailedAdGrantsOneAfterSevenSeconds() {
        start();
        select(day(-2));
        // With no credits, confirming starts the ad path instead of recording.
        tapDelayedRecord();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the ad's progress dialog
        // Seven seconds on the main looper fire the fallback: the dialog closes, a toast reports
        // the failed ad, and one credit is granted in place of a record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.ad_failed_to_load_delayed_record), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppPreferences.companion.getInstance(context).getDelayedRecordNumber());
        assertTrue(RecordService.Companion.obtain(context).getRecords(null, true).isEmpty());
        // the button is back and now spends the granted credit
        assertEquals(View.VISIBLE, delayedButton().getVisibility());
        tapDelayedRecord();
        // The second tap spends that credit: one record, count back to 0.
        assertEquals(1, RecordService.Companion.obtain(context).getRecords(null, true).size());
        assertEquals(0, AppPreferences.companion.getInstance(context).getDelayedRecordNumber());
    }

    @Test
    public void leavingWithinSevenSecondsDropsTheAdFallback() {
        start();
        select(day(-2));
        tapDelayedRecord();
        ShadowDialog.getLatestDialog().dismiss();
        // The dialog is dismissed and the activity destroyed before the seven seconds pass, so the
        // fallback must grant nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, AppPreferences.companion.getInstance(context).getDelayedRecordNumber());
    }

    @Test
    public void summaryMenuEditAndArchive() {
        // One type-0 record for Run today gives the summary 1 completed day out of the 11 the
        // project spans.
        RecordService.Companion.obtain(context).saveRecord(new HabitRecord(0, project.getHabits().get(0).getId(), 0, today(), ""));
        start();
        View summary = fragment(ProjectSummaryFragment.class).getView();
        assertEquals("Health", ((TextView) summary.findViewById(R.id.project_summary_title)).getText().toString());
        ViewGroup cards = summary.findViewById(R.id.project_summary_habit_list);
        assertEquals(2, cards.getChildCount());
        View run = Ui.childWithText(cards, "Run");
        assertEquals("已完成 1 天 / 共 11 天", ((TextView) run.findViewById(R.id.habit_length)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_edit_project);
        // The edit item starts the editor with the project, both habits included, as a
        // serializable extra.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewProjectActivity.class.getName(), edit.getComponent().getClassName());
        Project passed = (Project) edit.getSerializableExtra("project");
        assertEquals(project.getId(), passed.getId());
        assertEquals(2, passed.getHabits().size());
        // saved in the editor, the new title shows back on this screen
        NewProjectActivity editor = Robolectric.buildActivity(NewProjectActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.project_title_input)).setText("Fitness");
        shadowOf(editor).clickMenuItem(R.id.action_save_project);
        // The new title is read after this screen pauses and resumes, once the editor's save is
        // stored.
        controller.pause().resume();
        idle();
        assertEquals("Fitness", activity.getSupportActionBar().getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_archive_project);
        idle();
        // Archiving asks first: until confirmed, the project stays active and the screen open.
        assertFalse(activity.isFinishing());
        assertEquals(1, ProjectDao.companion.getInstance(context).getActiveProjects(null).size());
        confirm();
        // Confirming removes it from the active projects and finishes the activity.
        assertTrue(ProjectDao.companion.getInstance(context).getActiveProjects(null).isEmpty());
        assertTrue(activity.isFinishing());
    }
}
