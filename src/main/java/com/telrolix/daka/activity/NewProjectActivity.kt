/*
 * Edits a project: either a fresh one built in onCreate with a default title, one default habit
 * and a period from DateUtils.startOfDay and DateUtils.sixWeeksLater of the current time, or one
 * passed in the launching intent. Text watchers copy the title and description into the project as
 * they change. The date pickers rewrite its start or end, then refresh the period label, clamp
 * each habit into the new range and rebuild the habit list. The list height is set by hand from
 * row counts kept in SharedState, so every change to the rows updates that count before the height
 * is recomputed.
 */
package com.telrolix.daka.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.telrolix.daka.DateUtils
import com.telrolix.daka.R
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.database.ProjectDao
import com.telrolix.daka.model.Habit
import com.telrolix.daka.model.ProgressStatus
import com.telrolix.daka.model.Project
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import java.util.Calendar

class NewProjectActivity : AppCompatActivity(), AnkoLogger
{

    // The project being edited, set in onCreate before any other member reads it and changed in
    // place by the watchers, pickers and clampHabitDates, so saving writes whatever state it holds
    // at that moment.
    lateinit var project : Project
    lateinit var projectService : ProjectDao
    lateinit var habitService : HabitRepository
    // Created on first use by findCachedView and maps a view id to the view found for it.
    private var viewCache : HashMap<Int, View>? = null

    private fun populateHabitList()
    {
        // Writes the habit list to the log at error level on every rebuild; nothing else reads
        // this output.
        error("Getting habits: " + project.habits)
        val listView : ListView = findCachedView(R.id.project_habit_list) as ListView
        // A new adapter is built on every call from the project's habits, and both project dates
        // must be non-null here or the assertions throw.
        listView.adapter = HabitListAdapter(this, project.habits, project.startTime!!, project.endTime!!)
        // SharedState.habitRowCount must equal the row count before updateHabitListHeight runs,
        // because the height is computed from it.
        SharedState.INSTANCE.habitRowCount = project.habits.size
        updateHabitListHeight()
    }

    // Needs populateHabitList to have run first, because it casts the list's current adapter to
    // HabitListAdapter and appends a default habit that spans the project's whole period.
    fun addNewHabit(view : View)
    {
        val listView: ListView = findCachedView(R.id.project_habit_list) as ListView
        val adapter = listView.adapter as HabitListAdapter
        adapter.habits.add(Habit(title = getString(R.string.new_habit), icon = "hbt_carrot", startTime = project.startTime!!, endTime = project.endTime!!))
        // Keeps habitRowCount in step with the row just added; it must be incremented before the
        // height is recomputed.
        SharedState.INSTANCE.habitRowCount++
        updateHabitListHeight()
        ((findCachedView(R.id.project_habit_list) as ListView).adapter as BaseAdapter).notifyDataSetChanged()
    }

    // Calls findViewById only on the first request for an id and answers from viewCache after
    // that; an id missing from the layout makes the non-null assertions throw, and a null view is
    // never cached.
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

    // Sizes the list from its rows: 64dp per habit, 320dp for those counted in openRowCount
    fun updateHabitListHeight()
    {
        // For example, with habitRowCount 3, openRowCount 1 and density 2.0: (2 × 64 + 1 × 320) dp =
        // 448 dp = 896 px.
        val height = (SharedState.INSTANCE.habitRowCount - SharedState.INSTANCE.openRowCount) * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64F, resources.displayMetrics) + SharedState.INSTANCE.openRowCount * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320F, resources.displayMetrics)
        // Width fills the parent, and toInt truncates the fractional pixel height toward zero, so
        // 896.7 px becomes 896.
        val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height.toInt())
        (findCachedView(R.id.project_habit_list) as ListView).layoutParams = layoutParams
    }

    fun updatePeriodText()
    {
        // The plural form of bracket_day is chosen by days and days is then substituted into it,
        // so the label and its grammatical number come from the same value.
        val days = DateUtils.daysBetween(project.startTime!!, project.endTime!!)
        (findCachedView(R.id.project_period) as TextView).text = String.format(resources.getQuantityText(R.plurals.bracket_day, days).toString(), days)
    }

    // Keeps every habit's dates inside the project's period
    fun clampHabitDates()
    {
        // Habits are adjusted in place in the order start, end, then ordering: with a project
        // period of 10..20, a habit at 5..8 gets start 10, keeps end 8, and then end becomes 10,
        // giving 10..10.
        project.habits.forEach {
            if (it.startTime!! < project.startTime!!) it.startTime = project.startTime
            if (it.endTime!! > project.endTime!!) it.endTime = project.endTime
            if (it.endTime!! < it.startTime!!) it.endTime = it.startTime
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_project)
        setSupportActionBar(findCachedView(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The default project is built before the intent is checked and is replaced whenever any
        // extras are present.
        var project = Project(title = getString(R.string.new_project), startTime = DateUtils.startOfDay(Calendar.getInstance().timeInMillis), endTime = DateUtils.sixWeeksLater(Calendar.getInstance().timeInMillis), habits = mutableListOf(Habit(title = getString(R.string.new_habit), icon = "hbt_carrot", startTime = DateUtils.startOfDay(Calendar.getInstance().timeInMillis), endTime = DateUtils.sixWeeksLater(null))), description = "", status = ProgressStatus.NOT_STARTED, progress = 0)
        this.project = project
        projectService = ProjectDao.companion.getInstance(getApplicationContext())
        habitService = HabitRepository.companion.getOrCreate(getApplicationContext())

        val intent = intent
        // Any extras at all are taken to hold a Serializable Project under "project"; if that key
        // is missing, casting the null result to Project throws.
        if (intent.extras != null)
        {
            val extraProject = intent.extras!!.getSerializable("project") as Project
            // Both the local and the field are reassigned, because the code below reads the local
            // for the description, title and dates.
            project = extraProject
            this.project = extraProject
        }
        populateHabitList()
        findViewById<EditText>(R.id.project_description_input).setText(project.description)
        findViewById<EditText>(R.id.project_description_input).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean)
            {
                // Runs on every focus change of the description field, on gaining focus as well as
                // losing it.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, 0)
            }
        })
        findViewById<EditText>(R.id.project_description_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?)
            {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
            {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
                // Each keystroke writes through to the project, so the fields need no separate
                // read when saving.
                this@NewProjectActivity.project.description = s.toString()
            }
        })
        findViewById<EditText>(R.id.project_title_input).setText(project.title)
        findViewById<EditText>(R.id.project_title_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?)
            {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
            {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
                this@NewProjectActivity.project.title = s.toString()
            }
        })
        // Both dates are shown as year/month/day, the same pattern the pickers use when they
        // rewrite these views.
        findViewById<TextView>(R.id.project_start_date).text = DateUtils.formatDate(project.startTime!!, "yyyy/MM/dd")
        findViewById<TextView>(R.id.project_end_date).text = DateUtils.formatDate(project.endTime!!, "yyyy/MM/dd")
        updatePeriodText()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_new_project, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save_project) {
            // saveProject gets the project with the flag true and returns an id, which is
            // broadcast under "projectId" with the PROJECT_CHANGE action to any receiver of it.
            val projectId = projectService.saveProject(project, true)
            val broadcastIntent = Intent()
            broadcastIntent.action = "com.telrolix.daka.PROJECT_CHANGE"
            broadcastIntent.putExtra("projectId", projectId)
            sendBroadcast(broadcastIntent)
        }
        // A save falls through to here, so both saving and the Up button close the screen; any
        // other item goes to the superclass.
        if (id == android.R.id.home || id == R.id.action_save_project)
        {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    fun showEndDatePicker(view: View)
    {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = project.endTime!!
        // The picker opens on the current end date, and the range passed runs from the project's
        // start to Long.MAX_VALUE.
        val datePicker = DatePickerFragment().setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).setDateRange(
                project.startTime!!, Long.MAX_VALUE).setListener(object : DatePickerFragment
        .OnDateChosenListener {
            override fun onDateChosen(year: Int, month: Int, day: Int)
            {
                // calendar.set changes only year, month and day and keeps the old time of day, so
                // startOfDay is applied to normalise it.
                calendar.set(year, month, day)
                this@NewProjectActivity.project.endTime = DateUtils.startOfDay(calendar.timeInMillis)
                (view as TextView).text = DateUtils.formatDate(this@NewProjectActivity.project.endTime!!, "yyyy/MM/dd")
                updatePeriodText()
                // Clamp before repopulating, so the rebuilt list shows the clamped dates and the
                // habitRowCount reset matches the list.
                clampHabitDates()
                populateHabitList()
            }
        })
        datePicker.show(supportFragmentManager, "endDatePicker")
    }

    fun showStartDatePicker(view: View)
    {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = project.startTime!!
        // The picker opens on the current start date, and the range passed runs from 0 to the
        // project's current end.
        val datePicker = DatePickerFragment().setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).setDateRange(
                0, project.endTime!!).setListener(object : DatePickerFragment
        .OnDateChosenListener {
            override fun onDateChosen(year: Int, month: Int, day: Int)
            {
                calendar.set(year, month, day)
                this@NewProjectActivity.project.startTime = DateUtils.startOfDay(calendar.timeInMillis)
                (view as TextView).text = DateUtils.formatDate(this@NewProjectActivity.project.startTime!!, "yyyy/MM/dd")
                updatePeriodText()
                // Same order as the end picker: clamp first, then rebuild the list so its rows and
                // habitRowCount reflect the clamped dates.
                clampHabitDates()
                populateHabitList()
            }
        })
        datePicker.show(supportFragmentManager, "startDatePicker")
    }
}
