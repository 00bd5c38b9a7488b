/*
 * Shows one project's summary: its title, its description, elapsed days against total days, and a
 * card for each habit whose background fills in proportion to that habit's completed days. The
 * project arrives serialized in the arguments from newInstance, and onAttach looks up the data and
 * icon services. Each onResume reloads the project by id, hands it to the host ProjectActivity and
 * rebuilds the views. The host must implement OnFragmentInteractionListener, and binding needs the
 * view that onCreateView inflates.
 */
package com.telrolix.daka.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.telrolix.daka.IconResolver
import com.telrolix.daka.R
import com.telrolix.daka.chart.PercentBarDrawable
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.database.ProjectDao
import com.telrolix.daka.database.PunchDatabase
import com.telrolix.daka.database.RecordService
import com.telrolix.daka.DateUtils
import com.telrolix.daka.model.HabitRecord
import com.telrolix.daka.model.Project
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.backgroundDrawable
import java.util.Date

/**
 * 项目总览.
 */
class ProjectSummaryFragment : Fragment(), AnkoLogger {
    companion object {

        /**
         * 创建一个Fragment.
         */
        fun newInstance(project: Project): ProjectSummaryFragment {
            // The project is stored in the arguments under the key "project", the same key
            // onCreate reads, so it survives the fragment being recreated.
            val fragment = ProjectSummaryFragment()
            val args = Bundle()
            args.putSerializable("project", project)
            fragment.arguments = args
            return fragment
        }
    }

    private var project: Project? = null

    private var listener: OnFragmentInteractionListener? = null

    private var projectService: ProjectDao? = null

    private var habitService: HabitRepository? = null

    private var habitStatusService: PunchDatabase? = null

    private var recordService: RecordService? = null

    private lateinit var iconService: IconResolver

    /**
     * Receives every habit's records each time bindProjectSummary runs.
     */
    private val records: MutableList<HabitRecord> = mutableListOf()

    private fun bindProjectSummary() {
        val title = view!!.findViewById<TextView>(R.id.project_summary_title)
        title.text = project!!.title

        val description = view!!.findViewById<TextView>(R.id.project_summary_desc)
        description.text = project!!.description

        val timeline = view!!.findViewById<TextView>(R.id.project_summary_timeline)
        val currentProgressText = String.format(getString(R.string.current_progress),
            DateUtils.daysBetween(project!!.startTime, Date().time),
            DateUtils.daysBetween(project!!.startTime, project!!.endTime))
        timeline.text = currentProgressText

        val habitContainer = view!!.findViewById<LinearLayout>(R.id.project_summary_habit_list)
        // onResume runs this binding every time, so the old cards are removed before the habits
        // are added again.
        habitContainer.removeAllViews()


        for (habit in project!!.habits) {
            // The card is inflated against the container so the container's layout params apply,
            // but it is not attached here; addView at the end of the loop attaches it.
            val view = layoutInflater.inflate(R.layout.project_summary_habit_progress_card_layout,
                habitContainer,
                false)

            val habitRecords = recordService!!.getRecords(habit.id)

            val progress = habitStatusService!!.getProgress(habit.id)

            records.addAll(habitRecords)

            // Gives the percentage of completed days, truncated toward zero: 3 of 7 gives 42.857
            // and then 42. With a total of zero, the float division yields NaN or infinity, which
            // toInt turns into 0 or Int.MAX_VALUE.
            val progressValue = (progress.first / progress.second.toFloat() * 100).toInt()

            val icon = view.findViewById<ImageView>(R.id.habit_icon)
            icon.setImageResource(iconService.getIconId(habit.icon))

            val title = view.findViewById<TextView>(R.id.habit_title)
            title.text = habit.title

            val timeline = view.findViewById<TextView>(R.id.habit_timeline)
            timeline.text = DateUtils.formatDate(habit.startTime, "yyyy/MM/dd") + " ~ " + DateUtils.formatDate(habit.endTime, "yyyy/MM/dd")

            val timeRule = view.findViewById<TextView>(R.id.habit_time_rule)
            // The rule label and punch-card text appear only when habitTimingRuleFlg is set;
            // otherwise the view is hidden.
            timeRule.text = if (habit.habitTimingRuleFlg) getString(habit.habitTimingRule.labelRes) + getString(R.string.punch_card) else ""
            timeRule.visibility = if (habit.habitTimingRuleFlg) View.VISIBLE else View.GONE

            val length = view.findViewById<TextView>(R.id.habit_length)
            length.text = String.format(getString(R.string.days_already_completed),
                progress.first,
                progress.second)

            view.backgroundDrawable = PercentBarDrawable(context!!, progressValue)

            habitContainer.addView(view)
        }
    }

    private fun loadProject(id: Int) {
        project = projectService!!.findProject(id)
        // Habits are loaded separately and appended to the project just fetched, and project!!
        // throws if findProject returns null.
        project!!.habits.addAll(habitService!!.getProjectHabits(id, false))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_project_summary, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val applicationContext = context.applicationContext
        recordService = RecordService.obtain(applicationContext)
        projectService = ProjectDao.companion.getInstance(context)
        habitStatusService = PunchDatabase.companion.getOrCreate(applicationContext)
        habitService = HabitRepository.companion.getOrCreate(applicationContext)
        iconService = IconResolver.companion.getInstance(applicationContext)
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Without arguments, project stays null and the project!! in onResume throws.
            project = arguments!!.getSerializable("project") as Project
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here refreshes the data every time the fragment returns to the foreground. It
        // must come before bindProjectSummary, which reads project.habits, and the cast on the
        // next line requires the host to be a ProjectActivity.
        loadProject(project!!.id)
        (activity as ProjectActivity).project = project
        bindProjectSummary()
    }

    /**
     * 必须由宿主实现的接口，允许Fragment与宿主进行通讯.
     */
    interface OnFragmentInteractionListener
}
