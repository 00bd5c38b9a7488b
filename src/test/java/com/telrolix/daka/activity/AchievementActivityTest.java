/*
 * Checks the achievement card. Each test starts AchievementActivity with an Achievement extra,
 * takes the AlertDialog it shows and reads its views. The share tests follow the share click
 * through to a chooser and a file on external storage, or to a toast, depending on whether storage
 * permission was granted.
 */
package com.telrolix.daka.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolix.daka.AppTest;
import com.telrolix.daka.R;
import com.telrolix.daka.database.HabitRepository;
import com.telrolix.daka.model.Achievement;
import com.telrolix.daka.model.AchievementType;
import com.telrolix.daka.model.Habit;
import com.telrolix.daka.model.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs with one stored project and its first habit, which every Achievement built here points at.
 */
public class AchievementActivityTest extends AppTest {
    private Project project;
    private Habit habit;

    @Before
    public void storeProject() {
        // Days -5 to 5 are eleven days, the count the project-complete text shows.
        project = saveProject("Health", -5, 5, habit("Run", -5, 5));
        habit = HabitRepository.companion.getOrCreate(context).getProjectHabits(project.getId(), false).get(0);
    }

    /** Starts the screen as AchievementService does and returns its dialog. */
    private AlertDialog show(AchievementType type) {
        Achievement achievement = new Achievement(1, project.getId(), habit.getId(), type, System.currentTimeMillis());
        // NEW_TASK matches a start from a non-activity context, as a start from a service needs.
        Intent intent = new Intent(context, AchievementActivity.class).putExtra("achievement", achievement)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Robolectric.buildActivity(AchievementActivity.class, intent).setup();
        idle();
        // The card is the latest dialog shown, so each call to show replaces what later lookups
        // find.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Reads a TextView's text from the dialog by id; a missing view fails on the cast or with a
     * null error.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsMottoImageAndFilledText() {
        AlertDialog dialog = show(AchievementType.HABIT_COMPLETE);
        assertEquals("坚持就是胜利", text(dialog, R.id.achievement_motto));
        assertEquals("完成了习惯「Run」", text(dialog, R.id.achievement_type));
        ImageView image = dialog.findViewById(R.id.achievement_image);
        // getCreatedFromResId names the resource the image was loaded from.
        assertEquals(R.drawable.acm_habit_done, shadowOf(image.getDrawable()).getCreatedFromResId());

        dialog = show(AchievementType.PROJECT_COMPLETE);
        assertEquals("用 11 天完成了项目「Health」", text(dialog, R.id.achievement_type));
        dialog = show(AchievementType.FIRST_PROJECT);
        assertEquals("创建了第一个项目", text(dialog, R.id.achievement_type));
    }

    @Test
    public void shareSavesAJpegAndOffersIt() throws Exception {
        // Both storage permissions are granted so the share click goes on to save and send.
        shadowOf((Application) context).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = show(AchievementType.THREE_DAYS_COMPLETE);
        dialog.findViewById(R.id.achievement_share).performClick();
        idle();

        Intent chooser = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered as a content URI through the app's provider, not as a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.telrolix.daka.provider", stream.getAuthority());
        assertTrue(stream.getLastPathSegment().endsWith(".jpg"));

        // Exactly one file is expected in the app's folder, named the same as the URI's last
        // segment.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "萝卜打卡").listFiles();
        assertEquals(1, saved.length);
        assertEquals(stream.getLastPathSegment(), saved[0].getName());
        try (InputStream in = new FileInputStream(saved[0])) { // JPEG start-of-image marker
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // The positive button is clicked last to dismiss the card; nothing is asserted about it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void withoutStoragePermissionNothingIsShared() {
        AlertDialog dialog = show(AchievementType.DAY_CLEAR);
        dialog.findViewById(R.id.achievement_share).performClick();
        idle();
        assertEquals(context.getString(R.string.need_storage), ShadowToast.getTextOfLatestToast());
        // Without a grant the share stops at the toast: no chooser is started and the folder is
        // never created.
        assertNull(shadowOf((Application) context).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "萝卜打卡").exists());
    }
}
