/*
 * Shows one achievement, passed in the launching intent, as a card inside a dialog, and lets the
 * user share a picture of that card. onCreate sets the four services first, then reads the
 * serialized Achievement from the extras, inflates the card and hands it to fillCard. fillCard
 * looks up project or habit titles to fill the text placeholders. The share button fills a second
 * card of fixed size, draws it to a bitmap, saves and scans the file, and offers it through a
 * FileProvider URI. Closing the dialog by its button or by cancelling finishes the activity.
 */
package com.telrolix.daka.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.telrolix.daka.DateUtils
import com.telrolix.daka.IconResolver
import com.telrolix.daka.ImageUtils
import com.telrolix.daka.R
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.database.ProjectDao
import com.telrolix.daka.database.RecordService
import com.telrolix.daka.model.Achievement
import com.telrolix.daka.model.AchievementType
import com.telrolix.daka.model.Project
import org.jetbrains.anko.margin
import java.util.Date

class AchievementActivity : AppCompatActivity() {
    lateinit var iconService: IconResolver
    lateinit var projectService: ProjectDao
    lateinit var habitService: HabitRepository
    lateinit var recordService: RecordService

    /**
     * Returns the day count from DateUtils.daysBetween over the project's start and end times as
     * plain digits, which fills the {duration} placeholder.
     */
    private fun formatDuration(project: Project): String {
        return DateUtils.daysBetween(project.startTime, project.endTime).toString()
    }

    /**
     * Called for the displayed card and again for the share card, so the lateinit services must
     * already be assigned or access throws.
     */
    private fun fillCard(achievement: Achievement, view: View) {
        val motto = view.findViewById<TextView>(R.id.achievement_motto)
        motto.text = getString(achievement.type.mottoRes)
        val image = view.findViewById<ImageView>(R.id.achievement_image)
        image.setImageResource(iconService.getIconId(achievement.type.imageName))

        val typeView = view.findViewById<TextView>(R.id.achievement_type)
        // Project types need a stored projectId and the listed habit types need a habitId; the !!
        // and the cast throw if the lookup finds nothing.
        val typeText = when(achievement.type) {
            AchievementType.PROJECT_COMPLETE -> {
                val template = getString(achievement.type.textRes)
                template.replace("{project}", projectService.findProject(achievement.projectId)!!.title)
                        .replace("{duration}", formatDuration(projectService.findProject(achievement.projectId) as Project))
            }
            AchievementType.HABIT_COMPLETE, AchievementType.THREE_DAYS_COMPLETE,
            AchievementType.FIRST_RECORD_IN_HABIT, AchievementType.NINETY_PERCENTS_COMPLETE -> {
                getString(achievement.type.textRes).replace("{habit}", habitService.getHabit(achievement.habitId)!!.title)
            }
            else -> getString(achievement.type.textRes)
        }
        typeView.text = typeText

        val dateView = view.findViewById<TextView>(R.id.achievement_date)
        // Shows the time the card is filled, formatted as yyyy/MM/dd, not a time taken from the
        // achievement.
        dateView.text = DateUtils.formatDate(Date().time, "yyyy/MM/dd")

        // For DAY_CLEAR one icon is added per type 0 record of the current day, so a habit
        // recorded twice today shows two icons.
        if(achievement.type == AchievementType.DAY_CLEAR) {
            val records = recordService.getRecordsOfDay(Date())
            for(record in records) {
                val habit = habitService.getHabit(record.habitId)!!
                val iconName = habit.icon
                val icon = ImageView(this)
                icon.setImageResource(iconService.getIconId(iconName))
                icon.background = getDrawable(R.drawable.roundcorner_grey)
                // Sizes are raw pixels, 80x80 with a 10 pixel margin, not density-scaled.
                icon.layoutParams = LinearLayout.LayoutParams(80, 80).apply { margin = 10 }
                view.findViewById<GridLayout>(R.id.achievement_icon_grid).addView(icon)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_achievement)
        val applicationContext = getApplicationContext()
        iconService = IconResolver.companion.getInstance(applicationContext)
        projectService = ProjectDao.companion.getInstance(this)
        habitService = HabitRepository.companion.getOrCreate(applicationContext)
        recordService = RecordService.obtain(applicationContext)

        val bundle = intent.extras
        // The "achievement" extra is required; missing extras fail on !!, and a value of another
        // type fails on the cast.
        val achievement = bundle!!.getSerializable("achievement") as Achievement

        val view = layoutInflater.inflate(R.layout.achievement_card_layout, null, false)
        fillCard(achievement, view)
        view.findViewById<ImageButton>(R.id.achievement_share).setOnClickListener {
            if(ImageUtils.hasStoragePermission(this)) {
                // A separate card is built for the image, sized 1000x1500 pixels before capture,
                // so the card in the dialog is left untouched.
                val card = layoutInflater.inflate(R.layout.achievement_card_layout, null) as ViewGroup
                card.layoutParams = ViewGroup.LayoutParams(1000, 1500)
                fillCard(achievement, card)
                ImageUtils.addAppHeader(card, this)
                val metrics = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(metrics)
                // The screen width in pixels is passed to captureView along with the card.
                val bitmap = ImageUtils.captureView(card, metrics.widthPixels)
                // The current time in milliseconds serves as the file name.
                val file = ImageUtils.saveBitmap(bitmap, Date().time.toString())
                ImageUtils.scanFile(file, this)
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "image/jpeg"
                    // The authority string must match a FileProvider declared in the manifest, or
                    // getUriForFile throws.
                    putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@AchievementActivity, "com.telrolix.daka.provider", file))
                }
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_image)))
            } else {
                // Without storage permission nothing is saved; only a short toast appears.
                Toast.makeText(this, getString(R.string.need_storage), Toast.LENGTH_SHORT).show()
            }
        }
        val dialog = AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("好的") {_: DialogInterface,_ ->
                    finish()
                }
                .setOnCancelListener { finish() }
                .show()

        // Window size is set after show(), because the dialog's window gets its layout when it is
        // shown.
        dialog.window.setLayout(1000, 1700)
    }
}
