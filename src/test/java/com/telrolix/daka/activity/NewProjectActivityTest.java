/*
 * Drives the project editor. The habit list is a ListView whose height the activity sets from its
 * rows, and each row opens into a detail panel whose pickers appear as tagged DialogFragments.
 * Saving writes the project and its habits through ProjectDao and HabitRepository and finishes the
 * screen. Tests tap a view and idle the looper, then look up the dialog by tag and confirm or
 * cancel it, since a dialog exists only after the looper has run. Editing passes a stored project
 * as the project extra and keeps its id.
 */
package com.telrolix.daka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrolix.daka.AppTest;
import com.telrolix.daka.DateUtils;
import com.telrolix.daka.R;
import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.ProjectDao;
import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.Project;
import com.telrolix.daka.model.RepeatMode;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewProjectActivityTest extends AppTest {
    private static final int ROW = 128;      // 64dp at xhdpi
    private static final int OPEN_ROW = 640; // 320dp at xhdpi

    /**
     * Set by start and read by every helper, so start must be called first in each test.
     */
    private NewProjectActivity activity;

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(NewProjectActivity.class, intent).setup().get();
        idle();
    }

    private ListView list() {
        return activity.findViewById(R.id.project_habit_list);
    }

    /**
     * Idles first so the list has laid out its children after the last change. getChildAt counts
     * laid-out children, which match row positions here because the list's height is set to hold
     * every row.
     */
    private View row(int index) {
        idle();
        return list().getChildAt(index);
    }

    private void tap(int row, int id) {
        row(row).findViewById(id).performClick();
        idle();
    }

    /**
     * Fails with the tag when the fragment manager has no dialog fragment under that tag.
     */
    private DialogFragment dialog(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    private void ok(DialogFragment fragment) {
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Turns a day offset into that day's midnight, sets it on the picker and confirms, so stored
     * values are compared with Ui.midnight of the same offset.
     */
    private void pickDate(String tag, int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Ui.midnight(daysFromToday));
        DatePickerDialog picker = (DatePickerDialog) dialog(tag).getDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The height counts ROW for each closed row and OPEN_ROW for each open one: one of each gives
     * 768, and two open rows give 1280.
     */
    private int height() {
        return list().getLayoutParams().height;
    }

    @Test
    public void newProjectWithOneEditedHabitIsSavedAndListed() {
        start(new Intent(context, NewProjectActivity.class));
        // A new project starts with one closed habit row.
        assertEquals(ROW, height());
        Ui.texts(activity.getWindow().getDecorView(), activity.getString(R.string.add_habit)).get(0).performClick();
        assertEquals(2 * ROW, height());
        ((EditText) activity.findViewById(R.id.project_title_input)).setText("Fitness");

        tap(0, R.id.habit_item_header);
        assertEquals(ROW + OPEN_ROW, height());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.habit_item_detail).getVisibility());
        ((EditText) row(0).findViewById(R.id.habit_item_title_input)).setText("Swim");

        tap(0, R.id.habit_item_icon);
        DialogFragment icons = dialog("iconPicker");
        // The fourth icon in the grid is the one later stored as hbt_water.
        Ui.find(icons.getDialog().getWindow().getDecorView(), GridLayout.class).getChildAt(3).performClick();
        ok(icons);

        tap(0, R.id.habit_item_leave);
        DialogFragment leave = dialog("leavePicker");
        // Picker value 2 becomes leave permitted 1 and leave limit 2 on the saved habit, and also
        // sets the label asserted next.
        Ui.find(leave.getDialog().getWindow().getDecorView(), NumberPicker.class).setValue(2);
        ok(leave);
        assertEquals("每周可请假 2 天", ((TextView) row(0).findViewById(R.id.habit_item_leave)).getText().toString());

        ((Spinner) row(0).findViewById(R.id.habit_item_rule)).setSelection(RepeatMode.WEEKDAYS.ordinal());
        // Start day 2 and end day 20 are picked through the row's own date dialogs.
        tap(0, R.id.habit_item_start_date);
        pickDate("habitStartDatePicker", 2);
        tap(0, R.id.habit_item_end_date);
        pickDate("habitEndDatePicker", 20);
        // Dates show as yyyy/MM/dd of the picked midnight.
        assertEquals(DateUtils.formatDate(Ui.midnight(2), "yyyy/MM/dd"),
                ((TextView) row(0).findViewById(R.id.habit_item_start_date)).getText().toString());

        tap(1, R.id.habit_item_header);
        assertEquals(2 * OPEN_ROW, height());
        // Removing the second, open row leaves one open row, 640.
        tap(1, R.id.habit_item_remove);
        assertEquals(1, list().getAdapter().getCount());
        assertEquals(OPEN_ROW, height());

        shadowOf(activity).clickMenuItem(R.id.action_save_project);
        // Saving finishes the activity; the checks below read what it stored.
        assertTrue(activity.isFinishing());

        List<Project> projects = ProjectDao.companion.getInstance(context).getActiveProjects(null);
        assertEquals(1, projects.size());
        assertEquals("Fitness", projects.get(0).getTitle());
        List<Habit> habits = HabitRepository.companion.getOrCreate(context).getProjectHabits(projects.get(0).getId(), false);
        assertEquals(1, habits.size());
        Habit swim = habits.get(0);
        assertEquals("Swim", swim.getTitle());
        assertEquals("hbt_water", swim.getIcon());
        assertEquals(1, swim.getLeavePermitted());
        assertEquals(2, swim.getLeaveLimit());
        assertEquals(RepeatMode.WEEKDAYS, swim.getHabitTimingRule());
        assertTrue(swim.isHabitTimingRuleFlg());
        assertEquals(Ui.midnight(2), swim.getStartTime());
        assertEquals(Ui.midnight(20), swim.getEndTime());

        // A fresh MainActivity on the projects tab must list the saved project with its habit
        // count.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.main_navigation))
                .setSelectedItemId(R.id.nav_projects);
        idle();
        View card = Ui.childWithText(main.findViewById(R.id.project_list), "Fitness");
        assertNotNull(card);
        assertEquals("1 个习惯", ((TextView) card.findViewById(R.id.home_project_habits_summary)).getText().toString());
    }

    @Test
    public void cancelledPickersLeaveTheHabitAsItWas() {
        start(new Intent(context, NewProjectActivity.class));
        tap(0, R.id.habit_item_header);
        tap(0, R.id.habit_item_leave);
        DialogFragment leave = dialog("leavePicker");
        // The picker is moved to 5 before cancelling, so any leak of the unconfirmed value would
        // show.
        Ui.find(leave.getDialog().getWindow().getDecorView(), NumberPicker.class).setValue(5);
        ((AlertDialog) leave.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        tap(0, R.id.habit_item_icon);
        DialogFragment icons = dialog("iconPicker");
        Ui.find(icons.getDialog().getWindow().getDecorView(), GridLayout.class).getChildAt(3).performClick();
        ((AlertDialog) icons.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // Reads the editor's in-memory project, as nothing has been saved.
        Habit habit = activity.project.getHabits().get(0);
        // hbt_carrot, no leave and the no-leave label are the new habit's defaults, which both
        // cancels must keep.
        assertEquals("hbt_carrot", habit.getIcon());
        assertEquals(0, habit.getLeavePermitted());
        assertEquals(activity.getString(R.string.no_leave),
                ((TextView) row(0).findViewById(R.id.habit_item_leave)).getText().toString());
    }

    @Test
    public void projectPeriodPickersClampTheHabitDates() {
        start(new Intent(context, NewProjectActivity.class));
        tap(0, R.id.habit_item_header);
        activity.findViewById(R.id.project_start_date).performClick();
        idle();
        // Project start day 5 and end day 10 are picked while row 0 is open.
        pickDate("startDatePicker", 5);
        activity.findViewById(R.id.project_end_date).performClick();
        idle();
        pickDate("endDatePicker", 10);

        Habit habit = activity.project.getHabits().get(0);
        assertEquals(Ui.midnight(5), activity.project.getStartTime());
        assertEquals(Ui.midnight(10), activity.project.getEndTime());
        // The habit's dates follow the project period to the same midnights.
        assertEquals(Ui.midnight(5), habit.getStartTime());
        assertEquals(Ui.midnight(10), habit.getEndTime());
        assertEquals(DateUtils.formatDate(Ui.midnight(10), "yyyy/MM/dd"),
                ((TextView) activity.findViewById(R.id.project_end_date)).getText().toString());
        assertEquals(DateUtils.formatDate(Ui.midnight(5), "yyyy/MM/dd"),
                ((TextView) row(0).findViewById(R.id.habit_item_start_date)).getText().toString());
        // The height is back to one closed row, so the period change leaves row 0 closed even
        // though it was opened earlier.
        assertEquals(ROW, height());
    }

    @Test
    public void editingAProjectKeepsItsIdAndDeletesRemovedHabits() {
        Project stored = saveProject("Old", 0, 10, habit("Keep", 0, 10), habit("Drop", 0, 10));
        HabitRepository habits = HabitRepository.companion.getOrCreate(context);
        // The stored habits, with their ids, are added to the project passed in, so the editor
        // works on the stored rows.
        stored.getHabits().addAll(habits.getProjectHabits(stored.getId(), false));
        int dropId = stored.getHabits().get(1).getId();

        start(new Intent(context, NewProjectActivity.class).putExtra("project", stored));
        assertEquals("Old", ((EditText) activity.findViewById(R.id.project_title_input)).getText().toString());
        // An edited project opens with one closed row per habit.
        assertEquals(2 * ROW, height());
        tap(1, R.id.habit_item_header);
        tap(1, R.id.habit_item_remove);
        ((EditText) activity.findViewById(R.id.project_title_input)).setText("Renewed");
        shadowOf(activity).clickMenuItem(R.id.action_save_project);

        List<Project> projects = ProjectDao.companion.getInstance(context).getActiveProjects(null);
        assertEquals(1, projects.size());
        // Saving an edit updates the same project id instead of adding another project.
        assertEquals(stored.getId(), projects.get(0).getId());
        assertEquals("Renewed", projects.get(0).getTitle());
        List<Habit> left = habits.getProjectHabits(stored.getId(), false);
        assertEquals(1, left.size());
        assertEquals("Keep", left.get(0).getTitle());
        // The removed habit is no longer listed but can still be fetched by id, with status -1.
        assertEquals(-1, habits.getHabit(dropId).getStatus());
    }
}
