package com.telrolix.daka.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.preference.PreferenceScreen
import com.telrolix.daka.AlarmScheduler
import com.telrolix.daka.NotificationService
import com.telrolix.daka.R
import com.takisoft.fix.support.v7.preference.e_2
import org.jetbrains.anko.AnkoLogger

class SettingsFragment : e_2(), SharedPreferences.OnSharedPreferenceChangeListener, AnkoLogger {

    override fun b(savedInstanceState: Bundle?, rootKey: String?) {
        val preferenceManager = c()
        preferenceManager.a("com.telrolix.daka.shared_pref")
        e(R.xml.preferences)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (!u()) {
            return
        }

        when (key) {
            a(R.string.pref_notification_endabled) -> {
                // An absent key counts as enabled, so only an explicit false cancels anything.
                if (!sharedPreferences.getBoolean(key, true)) {
                    AlarmScheduler.cancelAlarm(m()!!)
                    val notificationManager = m()!!.getSystemService(Context.NOTIFICATION_SERVICE)
                            as NotificationManager
                    // A notification is cancelled only by the same id it was posted with, so 1
                    // must match that id.
                    notificationManager.cancel(1)
                } else {
                    m()?.startService(Intent(m(), NotificationService::class.java))
                    // 07:00 applies when no time is stored; the time-change branch below uses the
                    // same default.
                    AlarmScheduler.scheduleAlarm(m()!!, sharedPreferences.getString(a(R.string
                            .pref_notification_time), "07:00"))
                }
            }
            a(R.string.pref_notification_time) -> {
                AlarmScheduler.cancelAlarm(m()!!)
                AlarmScheduler.scheduleAlarm(m()!!, sharedPreferences.getString(a(R.string
                        .pref_notification_time), "07:00"))
            }
            a(R.string.pref_reminder_enabled) -> {
                if (!sharedPreferences.getBoolean(key, true)) {
                    AlarmScheduler.cancelReminder(m()!!)
                    val notificationManager = m()!!.getSystemService(Context.NOTIFICATION_SERVICE)
                            as NotificationManager
                    // 233 must match the id the reminder notification was posted with.
                    notificationManager.cancel(233)
                } else {
                    // 22:00 applies when no reminder time is stored, the same default as the
                    // branch below.
                    AlarmScheduler.scheduleReminder(m()!!, time = sharedPreferences.getString(a(R.string
                            .pref_reminder_time), "22:00"))
                }
            }
            a(R.string.pref_reminder_time) -> {
                AlarmScheduler.cancelReminder(m()!!)
                AlarmScheduler.scheduleReminder(m()!!, time = sharedPreferences.getString(a(R.string
                        .pref_reminder_time), "22:00"))
            }
            a(R.string.pref_delayed_record_number) -> {
                // Default 2 must match the one used when the screen is set up, or the summary
                // changes without the value changing.
                a(key).a(
                        "x ${sharedPreferences
                                .getInt(key, 2)}")
            }
            a(R.string.pref_allowed_project_number) -> {
                // Default 3 must stay in step with the setup code for the same reason.
                a(key).a(
                        "x ${sharedPreferences
                                .getInt(key, 3)}")
            }
        }
    }

    override fun a(preferenceScreen: PreferenceScreen) {
        super.a(preferenceScreen)
        for (i in 0 until preferenceScreen.e()) {
            preferenceScreen.i(i)!!.a(false)
        }

        val delayedRecordNumKey = a(R.string.pref_delayed_record_number)
        // Summaries are filled here too, since the listener only runs after a value changes.
        preferenceScreen.b(delayedRecordNumKey).a(
                "x ${preferenceScreen.I().getInt(delayedRecordNumKey, 2)}")
        val projectNumKey = a(R.string.pref_allowed_project_number)
        preferenceScreen.b(projectNumKey).a(
                "x ${preferenceScreen.I().getInt(projectNumKey, 3)}")

        d().I().registerOnSharedPreferenceChangeListener(this)
    }

    override fun h() {
        super.h()
    }
}
