/*
 * Keeps an ongoing notification that shows up to five of today's habits and lets a tap on a habit
 * toggle today's record for it. onCreate opens the status database and the record service and
 * inflates a compact and an expanded RemoteViews. onHandleIntent checks the enable preference,
 * then either applies a "habitN" tap through updateHabit or just refreshes statuses. If any habits
 * are due today, it reposts the notification. buildNotification fills both layouts from statuses
 * keyed by habit index and wires every slot to send its "habitN" action back to this service.
 */
package com.telrolix.daka

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.view.View
import android.widget.RemoteViews
import com.telrolix.daka.R
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.database.PunchDatabase
import com.telrolix.daka.database.RecordService
import com.telrolix.daka.model.Habit
import com.telrolix.daka.model.HabitRecord
import com.telrolix.daka.model.HabitStatus
import org.jetbrains.anko.AnkoLogger
import java.util.Date

/**
 * Runs on the IntentService worker thread, one intent at a time, so the shared RemoteViews fields
 * are not touched concurrently by onHandleIntent.
 */
class NotificationService : IntentService("notificationIntentService"),AnkoLogger {
    /**
     * Mutated in place by updateCompactBlock and setClickIntent before each build; a slot whose
     * key is absent from the status map keeps whatever the previous build set on it.
     */
    lateinit var notificationLayout: RemoteViews
    lateinit var notificationLayoutExpanded: RemoteViews
    lateinit var habitStatusService: PunchDatabase
    /**
     * Assigned in onCreate and dereferenced with !! in updateHabit, so onCreate must have run
     * first.
     */
    private var recordService: RecordService? = null

    /**
     * The intent targets this same service with action "habitN": habitNo 3 gives "habit3", which
     * onHandleIntent routes to updateHabit("habit3"). All PendingIntents share request code 1 but
     * differ by action, so each slot gets its own PendingIntent.
     */
    private fun setClickIntent(habitNo: Int, resId: Int, isExpand: Boolean) {
        val intent = Intent(this, NotificationService::class.java)
        intent.action = "habit$habitNo"
        val layout = if (isExpand) notificationLayoutExpanded else notificationLayout
        layout.setOnClickPendingIntent(resId, PendingIntent.getService(this, 1, intent, PendingIntent.FLAG_ONE_SHOT))
    }

    override fun onCreate() {
        super.onCreate()
        // Both stores are opened here because onHandleIntent reads them on every intent.
        habitStatusService = PunchDatabase.companion.getOrCreate(applicationContext)
        recordService = RecordService.obtain(applicationContext)
        notificationLayout =
                RemoteViews(packageName, R.layout.notification_layout)
        notificationLayoutExpanded =
                RemoteViews(packageName, R.layout.notification_layout_expanded)
    }

    /**
     * A tap toggles the habit. toLightUp == 0 means it is not yet done today, so a record stamped
     * with the current time is saved. Any other value deletes today's records. refreshStatus must
     * follow so the statuses loaded for the rebuilt notification reflect the change.
     */
    private fun updateHabit(intentAction: String, notifyChange:Boolean = true){
        val currentStatus = habitStatusService.findStatus(intentAction)
        if(currentStatus.toLightUp == 0) {
            recordService!!.saveRecord(HabitRecord(habitId = currentStatus.habitId, timeStamp = Date().time));
        }else{
            recordService!!.deleteTodayRecords(currentStatus.habitId)
        }
        habitStatusService.refreshStatus()
        // Every call here uses the default true, so each tap broadcasts the habitId to listeners
        // of RECORD_CHANGE_NOTIFICATION.
        if(notifyChange) {
            val intent = Intent()
            intent.action = "com.telrolix.daka.RECORD_CHANGE_NOTIFICATION"
            intent.putExtra("habitId", currentStatus.habitId)
            sendBroadcast(intent)
        }
    }

    /**
     * A row is hidden when the habit no longer exists or toShow is not positive. Otherwise it
     * shows the habit's icon in its lit or unlit variant, its title, and black text when lit or
     * gray when not.
     */
    private fun updateExpandedRow(
        entry: Map.Entry<String, HabitStatus>,
        block: Int
        , icon : Int
        , text
        : Int
        , iconResolver: IconResolver
        , habit: Habit?
    ) {
        if(habit == null){
            notificationLayoutExpanded.setViewVisibility(block, View.GONE)
            return ;
        }
        if (entry.value.toShow > 0) {
            notificationLayoutExpanded.setViewVisibility(block, View.VISIBLE)
            notificationLayoutExpanded.setInt(
                icon,
                "setBackgroundResource",
                iconResolver.getIconIdByState(
                    habit.icon,
                    entry.value.toLightUp == 1
                )
            )
            notificationLayoutExpanded.setTextViewText(text, habit.title)
            notificationLayoutExpanded.setTextColor(text,
                if (entry.value.toLightUp == 1) Color.BLACK else Color.GRAY)
        } else {
            notificationLayoutExpanded.setViewVisibility(block, View.GONE)
        }
    }

    /**
     * The compact layout has one view per slot, so the lit or unlit icon is set as that view's own
     * background instead of on a separate icon view.
     */
    private fun updateCompactBlock(
        entry: Map.Entry<String, HabitStatus>,
        block: Int
        , iconResolver: IconResolver
        , habit: Habit?
    ) {
        if(habit == null){
            notificationLayout.setViewVisibility(block, View.GONE)
            return ;
        }
        if (entry.value.toShow > 0) {
            notificationLayout.setViewVisibility(block, View.VISIBLE)
            notificationLayout.setInt(
                    block,
                    "setBackgroundResource",
                    iconResolver.getIconIdByState(
                            habit.icon,
                            entry.value.toLightUp == 1
                    )
            )
        } else {
            notificationLayout.setViewVisibility(block, View.GONE)
        }
    }

    /**
     * When the preference is off or unset (default false), the intent is dropped entirely, with no
     * toggle, refresh or notification update.
     */
    override fun onHandleIntent(intent: Intent?) {
        val sharedPref = getSharedPreferences(
                "com.telrolix.daka.shared_pref", Context.MODE_PRIVATE)
        val stateEnable =
                sharedPref.getBoolean(getString(R.string.pref_notification_endabled), false)

        if(!stateEnable)
            return;
        // A null intent or any other action, such as a plain start, only refreshes statuses.
        when (intent?.action) {
            "habit1" -> updateHabit("habit1")
            "habit2" -> updateHabit("habit2")
            "habit3" -> updateHabit("habit3")
            "habit4" -> updateHabit("habit4")
            "habit5" -> updateHabit("habit5")
            else -> {
                habitStatusService.refreshStatus()
            }
        }

        val todayHabits = habitStatusService.loadTodayHabits()
        // With no habits due today nothing is posted; an already shown notification is left as is.
        if(todayHabits.isEmpty()){
            return
        }
        showNotification()
    }

    /**
     * Posting with fixed id 1 replaces the same notification on every call instead of stacking new
     * ones.
     */
    fun showNotification() {
        createNotificationChannel()
        val statusesByIndex = loadHabitStatuses()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as
                NotificationManager
        notificationManager.notify(1, buildNotification(this, statusesByIndex))
    }

    /**
     * Habits with a rest day today are dropped. Remaining statuses are keyed by habitIndex (for
     * example "habit2"), and a later status with the same index overwrites an earlier one.
     */
    private fun loadHabitStatuses(): MutableMap<String, HabitStatus> {
        val statuses = habitStatusService.getAllStatus().filter{!habitStatusService.hasRestOn(it.habitId, Date())}
        val statusesByIndex: MutableMap<String, HabitStatus> = mutableMapOf()
        statuses.forEach { status ->
            statusesByIndex[status.habitIndex] = status
        }
        return statusesByIndex
    }

    /**
     * Needed on API 26 and above before notify, because the builder posts to "channel_id". The
     * channel is created with no sound, so updates after each tap are silent.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel("channel_id", "my_channel_name",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = "channel_desc"
            notificationChannel.setSound(null, null)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as
                    NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Keys outside habit1 to habit5 fall to the empty branch and are ignored.
     */
    fun buildNotification(
        context: Context,
        habitStatus: MutableMap<String, HabitStatus>
    ): Notification {
        val iconResolver = IconResolver.companion.getInstance(context.applicationContext)

        val habitRepository = HabitRepository.companion.getOrCreate(context.applicationContext)
        habitStatus.forEach { entry ->
            val habit = habitRepository.getHabit(entry.value.habitId)
             when (entry.key) {
                 "habit1" -> {
                     updateCompactBlock(entry, R.id.habit1, iconResolver, habit)
                     updateExpandedRow(
                         entry,
                         R.id.habit1_block,
                         R.id.habit1_icon,
                         R.id.habit1_name,
                         iconResolver, habit
                     )
                 }
                 "habit2" -> updateCompactBlock(entry, R.id.habit2, iconResolver, habit)
                     .also { updateExpandedRow(entry, R.id.habit2_block, R.id.habit2_icon, R.id.habit2_name, iconResolver, habit
                     )
                 }
                 "habit3" -> updateCompactBlock(entry, R.id.habit3, iconResolver, habit)
                     .also { updateExpandedRow(entry, R.id.habit3_block, R.id.habit3_icon, R.id.habit3_name, iconResolver, habit)
                 }
                 "habit4" -> updateCompactBlock(entry, R.id.habit4, iconResolver, habit)
                     .also { updateExpandedRow(entry, R.id.habit4_block, R.id.habit4_icon, R.id.habit4_name, iconResolver, habit)
                 }
                 "habit5" -> updateCompactBlock(entry, R.id.habit5, iconResolver, habit)
                     .also { updateExpandedRow(entry, R.id.habit5_block, R.id.habit5_icon, R.id.habit5_name, iconResolver, habit)
                 }
                 else -> {

                 }
             }
        }

        // Click intents are attached to all five slots in both layouts whether or not they are
        // visible; hidden slots simply cannot be tapped.
        setClickIntent(1, R.id.habit1, false)
        setClickIntent(2, R.id.habit2, false)
        setClickIntent(3, R.id.habit3, false)
        setClickIntent(4, R.id.habit4, false)
        setClickIntent(5, R.id.habit5, false)

        setClickIntent(1, R.id.habit1_block, true)
        setClickIntent(2, R.id.habit2_block, true)
        setClickIntent(3, R.id.habit3_block, true)
        setClickIntent(4, R.id.habit4_block, true)
        setClickIntent(5, R.id.habit5_block, true)


        // Ongoing and not auto-cancelled, so the notification stays after a tap and can be
        // refreshed in place.
        return NotificationCompat.Builder(context, "channel_id")
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.baseline_loyalty_24)
                .setContentTitle("今日打卡")
                .setContentText("打卡项目")
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(notificationLayout)
                .setCustomBigContentView(notificationLayoutExpanded)
                .setAutoCancel(false)
                .setOngoing(true)
                .build()
    }


}
