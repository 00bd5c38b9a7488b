/*
 * Exercises MainActivity's home screen. It covers bottom navigation between fragments, the today
 * cards whose check and leave buttons write records, and the icon row that undoes a check. It also
 * covers the weekly chart and the empty state. Projects are stored before the activity starts or
 * before it is resumed. The main looper is idled or advanced after actions because some reactions,
 * such as hiding a checked card, happen only after looper work runs.
 */
package com.telrolix.daka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telrolix.daka.AppTest;
import com.telrolix.daka.R;
import com.telrolix.daka.chart.StatsChartView;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.HabitRecord;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeScreenTest extends AppTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the main looper clock by one second, enough for a checked or left card to become
     * GONE, which idle() alone does not do.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Finds the view in the status block that holds the given title, failing with the title if
     * none does.
     */
    private static View card(MainActivity activity, String title) {
        View card = Ui.childWithText(activity.findViewById(R.id.home_habit_status_block), title);
        assertNotNull("card " + title, card);
        return card;
    }

    /** Every stored record, of any type. */
    private List<HabitRecord> records() {
        return RecordService.Companion.obtain(context).getRecords(null, true);
    }

    @Test
    public void bottomNavigationReachesAllFiveScreens() {
        MainActivity activity = start();
        // The screen opens on the today list, and the loop ends by coming back to it.
        assertTrue(screen(activity) instanceof HabitListFragment);
        BottomNavigationView navigation = activity.findViewById(R.id.main_navigation);
        int[] items = {R.id.nav_projects, R.id.nav_records, R.id.nav_settings, R.id.nav_about, R.id.nav_today};
        Class<?>[] screens = {ProjectListFragment.class, RecordListFragment.class, SettingsFragment.class,
                AboutFragment.class, HabitListFragment.class};
        for (int i = 0; i < items.length; i++) {
            navigation.setSelectedItemId(items[i]);
            idle();
            assertEquals(screens[i], screen(activity).getClass());
            assertTrue(screen(activity).isResumed());
        }
    }

    private static android.support.v4.app.Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void checkLeaveAndUndoHabitsOfToday() {
        // All three habits run from day -3 to 10, so each has a card today and none is done.
        saveProject("Health", -3, 10, habit("Run", -3, 10), habit("Read", -3, 10), habit("Sleep", -3, 10));
        MainActivity activity = start();
        ViewGroup icons = activity.findViewById(R.id.habit_icon_list);
        // No habit is checked yet, so the done-icon row is empty.
        assertEquals(0, icons.getChildCount());

        // check "Run": a type-0 record for today, a banner, a lit icon, then the card goes
        ((CheckBox) card(activity, "Run").findViewById(R.id.habit_card_checkbox)).performClick();
        List<HabitRecord> stored = records();
        assertEquals(1, stored.size());
        assertEquals(0, stored.get(0).getType());
        // The punch is stamped with the start of today, not the click time.
        assertEquals(today(), stored.get(0).getTimeStamp());
        assertFalse(Ui.texts(activity.getWindow().getDecorView(), "完成了「Run」").isEmpty());
        assertEquals(1, icons.getChildCount());
        // Each icon carries its habit's drawable id as a tag.
        assertEquals(R.drawable.hbt_run, icons.getChildAt(0).getTag());
        assertEquals(View.VISIBLE, card(activity, "Run").getVisibility());
        settle();
        assertEquals(View.GONE, card(activity, "Run").getVisibility());

        // leave "Read": a type-1 record, and the card goes
        card(activity, "Read").findViewById(R.id.habit_leave_btn).performClick();
        settle();
        assertEquals(View.GONE, card(activity, "Read").getVisibility());
        assertEquals(2, records().size());
        // Types 0 and 1 summing to 1 means one punch and one leave, whatever order getRecords
        // returns them in.
        assertEquals(1, records().get(0).getType() + records().get(1).getType());

        // tapping the done icon undoes "Run": its records of today go and its card is back
        icons.getChildAt(0).performClick();
        idle();
        assertEquals(1, records().size());
        // Undo removes only Run's record; Read's leave stays.
        assertEquals(1, records().get(0).getType());
        assertEquals(View.VISIBLE, card(activity, "Run").getVisibility());
        // Run is open again, so the all-done block stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.habit_all_done_block).getVisibility());

        // checking the last two open habits leaves nothing to do: the all-done block shows
        ((CheckBox) card(activity, "Run").findViewById(R.id.habit_card_checkbox)).performClick();
        settle();
        ((CheckBox) card(activity, "Sleep").findViewById(R.id.habit_card_checkbox)).performClick();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.habit_all_done_block).getVisibility());
        // Habits exist, so the no-habit block stays hidden while all of them are done.
        assertEquals(View.GONE, activity.findViewById(R.id.no_habit_block).getVisibility());
    }

    @Test
    public void weeklyChartOpensRecentRecords() {
        saveProject("Health", -3, 10, habit("Run", -3, 10));
        MainActivity activity = start();
        // The head stats block holds the chart as its first child.
        StatsChartView chart = (StatsChartView) ((ViewGroup) activity.findViewById(R.id.head_stats_block)).getChildAt(0);
        chart.setStats(Collections.singletonList(50));   // a chart of one day draws too
        // Drawing into a 720x400 bitmap only has to finish without an exception; no pixel is
        // checked.
        chart.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
        chart.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecentRecordsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutHabitsTheHomeScreenOffersANewProject() {
        // The controller is kept so the activity can be paused and resumed after a project is
        // saved.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_habit_block).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.habit_all_done_block).getVisibility());
        activity.findViewById(R.id.btn_new_project).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewProjectActivity.class.getName(), started.getComponent().getClassName());
        // back from saving a project, home shows one chart, of the new week: today is 0, not -1
        saveProject("Health", 0, 10, habit("Run", 0, 10));
        // Pausing and resuming stands for the return from the new-project screen, after which the
        // home screen must show the stored habit's chart.
        controller.pause().resume();
        idle();
        ViewGroup chart = activity.findViewById(R.id.head_stats_block);
        assertEquals(1, chart.getChildCount());
        assertEquals(Integer.valueOf(0), ((StatsChartView) chart.getChildAt(0)).getStats().get(7));
        // the toolbar's new-project action stays there once habits exist
        shadowOf(activity).clickMenuItem(R.id.action_new_project);
        // The menu item starts the same NewProjectActivity as the empty-state button.
        assertEquals(NewProjectActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
