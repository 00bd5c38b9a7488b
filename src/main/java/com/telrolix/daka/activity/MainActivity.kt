/*
 * Main screen. Each creation sets up preferences on a new install, starts the project-status and
 * achievement services, schedules the daily notification and reminder alarms when they are
 * enabled, and asks for storage permission if it is missing. The bottom navigation swaps one
 * fragment into main_container through showScreen. Both the toolbar menu and HabitListFragment's
 * callback open NewProjectActivity.
 */
package com.telrolix.daka.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.telrolix.daka.AchievementService
import com.telrolix.daka.AppPreferences
import com.telrolix.daka.ImageUtils
import com.telrolix.daka.LaunchState
import com.telrolix.daka.ProjectStatusService
import com.telrolix.daka.R
import com.telrolix.daka.VersionChecker
import com.telrolix.daka.scheduleAlarm
import com.telrolix.daka.scheduleReminder
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.startActivity

/**
 * Home of the app: today's habits first, and the project list, records, settings and about
 * screens one tap away on the bottom navigation.
 */
class MainActivity : AppCompatActivity(),
        HabitListFragment.NewProjectListener,
        ProjectListFragment.OnFragmentInteractionListener,
        RecordListFragment.OnFragmentInteractionListener,
        AboutFragment.OnFragmentInteractionListener,
        AnkoLogger
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val preferences = AppPreferences.companion.getInstance(applicationContext)
        // Defaults are stored before the enabled checks below read them, so a first launch already
        // schedules both alarms, while later launches keep what the user changed.
        if (VersionChecker.checkVersion(this) == LaunchState.NEW_INSTALL) {
            preferences.initDefaults()
        }
        startService(Intent(this, ProjectStatusService::class.java))
        startService(Intent(this, AchievementService::class.java))
        if (preferences.isNotificationEnabled()) scheduleAlarm(this)
        if (preferences.isReminderEnabled()) scheduleReminder(this)
        if (!ImageUtils.hasStoragePermission(this)) ImageUtils.requestStoragePermission(this)

        findViewById<BottomNavigationView>(R.id.main_navigation).setOnNavigationItemSelectedListener { item ->
            showScreen(item.itemId)
            // Returning true marks the tapped item as selected.
            true
        }
        // After a recreation, the fragment manager restores the container's fragment itself, so
        // the today screen is added only on a first creation.
        if (savedInstanceState == null) showScreen(R.id.nav_today)
    }

    private fun showScreen(itemId: Int)
    {
        // Any id other than the four listed, nav_today included, falls back to today's habit list.
        val fragment: Fragment = when (itemId) {
            R.id.nav_projects -> ProjectListFragment()
            R.id.nav_records -> RecordListFragment()
            R.id.nav_settings -> SettingsFragment()
            R.id.nav_about -> AboutFragment.companion.newInstance()
            else -> HabitListFragment.newInstance()
        }
        // replace leaves only the new fragment in the container. With no back-stack entry, Back
        // does not step through earlier screens.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        if (item.itemId == R.id.action_new_project) {
            onNewProjectClick()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onNewProjectClick()
    {
        startActivity<NewProjectActivity>()
    }
}
