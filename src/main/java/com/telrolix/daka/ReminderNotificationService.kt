/*
 * Posts the daily reminder notification each time an intent is handled on IntentService's worker
 * thread. It does so only when the reminder preference is enabled and the punch database reports
 * that not everything is done today. onCreate opens the database first, and onHandleIntent then
 * creates the notification channel before notifying, because on Android O and later a notification
 * on an unknown channel is not shown.
 */
package com.telrolix.daka

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.telrolix.daka.activity.MainActivity
import com.telrolix.daka.database.PunchDatabase
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.intentFor

class ReminderNotificationService : IntentService("ReminderNotificationIntentService"), AnkoLogger {

    /**
     * This is lateinit and assigned in onCreate, which runs before any onHandleIntent call.
     */
    private lateinit var habitStatusService: PunchDatabase
    private val channelName = "reminder_channel"
    private val channelId = "REMINDER"

    private fun createNotificationChannel() {
        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // duplicate it, so calling this on every intent is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel =
                NotificationChannel(channelId, channelName, importance)
            channel.description = "Channel for daily reminder"

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Tapping the notification opens MainActivity through request code 666, and auto-cancel
     * removes the notification. PRIORITY_MAX affects only pre-O devices, because on O and later
     * the channel's importance governs.
     */
    fun buildNotification(context: Context): Notification {

        val pendingIntent = PendingIntent.getActivity(
            context, 666, intentFor<MainActivity>(),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(context, channelId)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setSmallIcon(R.drawable.baseline_add_24)
            .setContentTitle("今日打卡")
            .setContentText(context.getString(R.string.reminder_content))
            .setStyle(NotificationCompat.BigTextStyle())
            .setAutoCancel(true)
            .setLights(getColor(R.color.colorAccent), 500, 2000)
            .setContentIntent(pendingIntent)
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        habitStatusService = PunchDatabase.companion.getOrCreate(applicationContext)
    }

    override fun onHandleIntent(intent: Intent?) {
        val pref =
            getSharedPreferences("com.telrolix.daka.shared_pref", Context.MODE_PRIVATE)
        // The preference defaults to false, so no reminder is posted until the setting has been
        // switched on.
        val enabled = pref.getBoolean(getString(R.string.pref_reminder_enabled), false)
        if (!enabled) {
            return
        }

        if (habitStatusService.isAllDoneToday()) {
            return
        }

        createNotificationChannel()

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The fixed id 233 makes each new reminder replace the previous one instead of stacking.
        manager.notify(233, buildNotification(this))
    }

}
