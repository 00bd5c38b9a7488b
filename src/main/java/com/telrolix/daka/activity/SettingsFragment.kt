/*
 * A settings screen backed by a named shared preferences file. It reacts to changes by cancelling
 * or scheduling the daily notification alarm and the reminder, and by refreshing the summaries of
 * two numeric preferences. onCreatePreferencesFix binds the file and loads the XML.
 * setPreferenceScreen then fills the initial summaries and registers this fragment as the change
 * listener. After that, onSharedPreferenceChanged dispatches on the changed key.
 */
package com.telrolix.daka.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.preference.PreferenceScreen
import com.telrolix.daka.cancelAlarm
import com.telrolix.daka.cancelReminder
import com.telrolix.daka.NotificationService
import com.telrolix.daka.R
import com.telrolix.daka.scheduleAlarm
import com.telrolix.daka.scheduleReminder
import com.takisoft.fix.support.v7.preference.PreferenceFragmentCompat
import org.jetbrains.anko.AnkoLogger

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener, AnkoLogger {

    override fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?) {
        val preferenceManager = getPreferenceManager()
        // The file name is set before the XML is loaded so every preference reads and writes that
        // file.
        preferenceManager.setSharedPreferencesName("com.telrolix.daka.shared_pref")
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // The listener can fire while the fragment is detached, when getString and context would
        // fail, so such changes are ignored.
        if (!isAdded()) {
            return
        }

        when (key) {
            getString(R.string.pref_notification_endabled) -> {
                // A missing value counts as enabled because the default is true.
                if (!sharedPreferences.getBoolean(key, true)) {
                    cancelAlarm(context!!)
                    val notificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE)
                            as NotificationManager
                    // Turning notifications off also removes the posted notification with id 1,
                    // which has to match the id it was posted with.
                    notificationManager.cancel(1)
                } else {
                    // Re-enabling starts NotificationService and schedules the alarm at the stored
                    // time, or "07:00" when none is stored.
                    context?.startService(Intent(context, NotificationService::class.java))
                    scheduleAlarm(context!!, sharedPreferences.getString(getString(R.string
                            .pref_notification_time), "07:00"))
                }
            }
            getString(R.string.pref_notification_time) -> {
                // A time change cancels the current alarm and schedules a new one from the stored
                // time.
                cancelAlarm(context!!)
                scheduleAlarm(context!!, sharedPreferences.getString(getString(R.string
                        .pref_notification_time), "07:00"))
            }
            getString(R.string.pref_reminder_enabled) -> {
                if (!sharedPreferences.getBoolean(key, true)) {
                    cancelReminder(context!!)
                    val notificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE)
                            as NotificationManager
                    // Turning the reminder off also removes the posted notification with id 233,
                    // which has to match the id it was posted with.
                    notificationManager.cancel(233)
                } else {
                    // The reminder falls back to "22:00" when no time is stored.
                    scheduleReminder(context!!, time = sharedPreferences.getString(getString(R.string
                            .pref_reminder_time), "22:00"))
                }
            }
            getString(R.string.pref_reminder_time) -> {
                cancelReminder(context!!)
                scheduleReminder(context!!, time = sharedPreferences.getString(getString(R.string
                        .pref_reminder_time), "22:00"))
            }
            getString(R.string.pref_delayed_record_number) -> {
                // Default 0 must match the one used when the screen is set up, or the summary
                // changes without the value changing.
                findPreference(key).setSummary(
                        "x ${sharedPreferences
                                .getInt(key, 0)}")
            }
            // The default of 3 must match the one used in setPreferenceScreen, for the same reason
            // as above.
            getString(R.string.pref_allowed_project_number) -> {
                findPreference(key).setSummary(
                        "x ${sharedPreferences
                                .getInt(key, 3)}")
            }
        }
    }

    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen) {
        super.setPreferenceScreen(preferenceScreen)
        // Icon space is dropped only for the screen's direct children; preferences nested inside
        // groups are not reached by this loop.
        for (i in 0 until preferenceScreen.getPreferenceCount()) {
            preferenceScreen.getPreference(i)!!.setIconSpaceReserved(false)
        }

        val delayedRecordNumKey = getString(R.string.pref_delayed_record_number)
        // The initial summaries show the stored count, e.g. a stored 5 gives "x 5", or "x 0" when
        // nothing is stored.
        preferenceScreen.findPreference(delayedRecordNumKey).setSummary(
                "x ${preferenceScreen.getSharedPreferences().getInt(delayedRecordNumKey, 0)}")
        val projectNumKey = getString(R.string.pref_allowed_project_number)
        preferenceScreen.findPreference(projectNumKey).setSummary(
                "x ${preferenceScreen.getSharedPreferences().getInt(projectNumKey, 3)}")

        // The listener is registered only after the summaries are filled, so later changes go
        // through onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
