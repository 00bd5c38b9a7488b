/*
 * Shows one project in a two-page ViewPager, a calendar page and a summary page, each built from
 * the project by its fragment's newInstance. On every onResume the project is read again from
 * ProjectDao, using the id of the project passed in the launching intent, and the toolbar title
 * and a new pager adapter are set from it. The menu either opens NewProjectActivity with the
 * current project for editing or, after a confirmation dialog, archives it by id and closes.
 */
package com.telrolix.daka.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.telrolix.daka.R
import com.telrolix.daka.database.ProjectDao
import com.telrolix.daka.model.Project
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.startActivity

class ProjectActivity : AppCompatActivity(),
        ProjectCalendarFragment.OnFragmentInteractionListener,
        ProjectSummaryFragment.OnFragmentInteractionListener,
        AnkoLogger
{
    // Null until the first onResume and replaced on each one after; the pager, the menu actions
    // and the dialog all assert that it is non-null.
    var project : Project? = null
    lateinit var projectService : ProjectDao
    private var pagerAdapter: ProjectPagerAdapter? = null
    // Filled by findCachedView with each id's view after its first lookup.
    private var viewCache : HashMap<Int, View>? = null

    fun findCachedView(id : Int) : View
    {
        if (viewCache == null) viewCache = HashMap()
        var cachedView : View? = viewCache?.get(id)
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache?.put(id, cachedView!!)
        }
        return cachedView!!
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project)
        // Unlike NewProjectActivity, this passes the activity itself rather than the application
        // context.
        projectService = ProjectDao.companion.getInstance(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_project, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        when (item!!.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.action_edit_project -> {
                // Sends the current project as the "project" extra, which NewProjectActivity reads
                // in onCreate.
                startActivity<NewProjectActivity>(
                    "project" to project
                )
                return true
            }
            R.id.action_archive_project -> {
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.archive_project_confirmation))
                    .setPositiveButton(getString(R.string.ok), object: DialogInterface.OnClickListener
                    {
                        override fun onClick(dialog: DialogInterface?, which: Int)
                        {
                            // Runs only from the positive button; the negative button has no
                            // listener and just dismisses the dialog.
                            projectService.archiveProject(project!!.id!!)
                            finish()
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), null)
                    .show()
                return true
            }
        }
        // Unhandled items return false here without reaching the superclass.
        return false
    }

    override fun onResume()
    {
        super.onResume()
        val intent : Intent = intent
        // Re-read by the launching intent's id on every resume, so edits show up here. The screen
        // needs this extra and throws without it.
        project = intent.extras!!.getSerializable("project") as Project
        project = projectService.findProject(project!!.id)

        setSupportActionBar(findCachedView(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        // The title comes from the freshly read project, so a title changed in NewProjectActivity
        // shows up on return.
        supportActionBar?.title = project!!.title
        val viewPager : ViewPager = findCachedView(R.id.container) as ViewPager

        pagerAdapter = ProjectPagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
    }

    inner class ProjectPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm)
    {

        /**
         * Reads the outer project field at the moment the pager asks for a page, not when the
         * adapter is built.
         */
        override fun getItem(position: Int): Fragment
        {
            return when (position) {
                0 -> ProjectCalendarFragment.newInstance(project!!)
                1 -> ProjectSummaryFragment.newInstance(project!!)
                else -> HabitListFragment.newInstance()
            }
        }

        override fun getCount(): Int
        {
            return 2
        }

        /**
         * The two real pages take their titles from string resources, and any other position gets
         * a fixed literal.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return applicationContext.getString(R.string.calendar)
                1 -> return applicationContext.getString(R.string.summary)
            }
            return "搞毛线"
        }
    }
}
