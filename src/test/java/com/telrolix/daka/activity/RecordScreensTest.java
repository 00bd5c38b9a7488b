/*
 * Checks the record and about tabs of the main screen and the recent-records screen against habits
 * and records stored first. Each test stores data through the repository and record service, then
 * builds the activity so it reads that data on setup. The lists also go through lifecycle restarts
 * and a rebind, to check that no decoration or chart is added twice and that card views are reset.
 */
package com.telrolix.daka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolix.daka.AppTest;
import com.telrolix.daka.DateUtils;
import com.telrolix.daka.R;
import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.database.RecordService;
import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.HabitRecord;
import com.telrolix.daka.model.Project;
import com.telrolix.daka.model.RepeatMode;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RecordScreensTest extends AppTest {

    /**
     * An everyday active habit running from fromDay to five days ahead.
     */
    private static Habit habitFrom(String title, int fromDay) {
        return new Habit(0, title, "hbt_run", 0, 0, 0, false, RepeatMode.EVERYDAY,
                Ui.midnight(fromDay), Ui.midnight(5), Habit.HABIT_ACTIVE);
    }

    private List<Habit> storeHabits(int fromDay) {
        Project project = saveProject("Health", fromDay, 5, habitFrom("Run", fromDay), habitFrom("Read", fromDay));
        // Read back from the database so the habits carry their stored ids; the tests treat index
        // 0 as Run and index 1 as Read.
        return HabitRepository.companion.getOrCreate(context).getProjectHabits(project.getId(), false);
    }

    private void record(Habit habit, int type, int dayOffset) {
        // Stamped at local midnight of the offset day. Type 0 shows as a check-in row and type 1
        // as a leave row, as the titles below assert.
        RecordService.Companion.obtain(context).saveRecord(new HabitRecord(0, habit.getId(), type, Ui.midnight(dayOffset), ""));
    }

    private ActivityController<MainActivity> showScreen(int item) {
        // Selecting the bottom navigation item swaps in that tab's fragment; the idle lets it bind
        // before the caller looks.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) app.get().findViewById(R.id.main_navigation)).setSelectedItemId(item);
        idle();
        return app;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void recordListShowsOneRowPerRecordOrTheEmptyBlock() {
        MainActivity empty = showScreen(R.id.nav_records).get();
        // With nothing stored, the empty block shows in place of the list.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_record_block).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.record_list).getVisibility());

        List<Habit> habits = storeHabits(-3);
        record(habits.get(0), 0, -1);
        record(habits.get(1), 1, 0);
        // A new activity is built after storing, since the first one read the empty database.
        ActivityController<MainActivity> app = showScreen(R.id.nav_records);
        MainActivity activity = app.get();
        RecyclerView list = activity.findViewById(R.id.record_list);
        // back from the background, the timeline still has one decoration
        app.pause().stop().restart().start().resume();
        idle();
        // Going through stop and start must not add a second decoration.
        assertEquals(1, list.getItemDecorationCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.no_record_block).getVisibility());
        assertEquals(2, list.getChildCount());
        // newest first
        assertEquals("「Read」请假", text(list.getChildAt(0), R.id.record_title));
        // Today's leave row comes before yesterday's check-in row.
        assertEquals("「Run」打卡", text(list.getChildAt(1), R.id.record_title));
        // rows whose adapter position is not known yet are drawn without their date
        list.getAdapter().notifyDataSetChanged();
        // The draw passes as long as it throws nothing; no assertion follows.
        list.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void recentRecordsShowTheLastWeekDayByDay() {
        // Both habits start yesterday. Today Run is checked in and Read is on leave; yesterday
        // both are checked in.
        List<Habit> habits = storeHabits(-1);
        record(habits.get(0), 0, 0);
        record(habits.get(1), 1, 0);
        record(habits.get(0), 0, -1);
        record(habits.get(1), 0, -1);
        ActivityController<RecentRecordsActivity> screen = Robolectric.buildActivity(RecentRecordsActivity.class).setup();
        RecentRecordsActivity activity = screen.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recrent_history_list);
        // Eight items, with today's card at position 0 and earlier days after it.
        assertEquals(8, list.getAdapter().getItemCount());

        View today = list.getChildAt(0);
        assertEquals(DateUtils.formatDate(today(), "yyyy/MM/dd"), text(today, R.id.day_card_date));
        // The leave does not count as done, so today shows one of two.
        assertEquals("1/2 完成", text(today, R.id.day_card_completion_rate));
        assertEquals(View.GONE, today.findViewById(R.id.day_card_no_progess_text).getVisibility());
        View read = Ui.childWithText(today.findViewById(R.id.day_card_habit_list), "Read");
        // Read's row shows its leave mark.
        assertEquals(View.VISIBLE, read.findViewById(R.id.habit_take_leave).getVisibility());

        // Yesterday's two check-ins give two of two.
        assertEquals("2/2 完成", text(list.getChildAt(1), R.id.day_card_completion_rate));
        // Two days back precedes both habits, so its card shows the no-progress text and hides the
        // rate.
        View noHabits = list.getChildAt(2);
        assertEquals(View.VISIBLE, noHabits.findViewById(R.id.day_card_no_progess_text).getVisibility());
        assertEquals(View.GONE, noHabits.findViewById(R.id.day_card_completion_rate).getVisibility());
        // that card, bound again to today, shows today's rate and rows
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(noHabits), 0);
        // The rebind must undo the hidden state the earlier bind left on these views.
        assertEquals(View.VISIBLE, noHabits.findViewById(R.id.day_card_completion_rate).getVisibility());
        assertEquals(View.VISIBLE, noHabits.findViewById(R.id.day_card_habit_list).getVisibility());
        // back from the background, the head block holds one chart
        screen.pause().resume();
        idle();
        // Resuming must not add a second chart to the head block.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.head_stats_block)).getChildCount());
    }

    @Test
    public void aboutScreenShowsItsTextsWithLinks() {
        MainActivity activity = showScreen(R.id.nav_about).get();
        TextView icons = activity.findViewById(R.id.icons8_para1);
        TextView privacy = activity.findViewById(R.id.privacy_para2);
        assertEquals(activity.getText(R.string.icons8_paragraph).toString(), icons.getText().toString());
        assertEquals(activity.getString(R.string.privacy_para2), privacy.getText().toString());
        // The paragraph resource keeps its URL spans through to the TextView.
        URLSpan[] links = ((Spanned) icons.getText()).getSpans(0, icons.getText().length(), URLSpan.class);
        assertEquals("https://icons8.com", links[0].getURL());
        // Both paragraphs get a LinkMovementMethod so their links respond to taps.
        assertTrue(icons.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
    }
}
