/*
 * Shows today's habits on the home screen: a strip of icons for habits lit up today, cards grouped
 * under project headers for the rest, a weekly stats chart, and blocks for "no habits" and "all
 * done". onAttach fetches the data services and requires the host to implement NewProjectListener;
 * onResume rebuilds the status cards, the icon strip and the chart each time the fragment is shown
 * again. The card and icon listeners hold this fragment and call back into its refresh methods and
 * public services, and cards of one project share an undone counter with their header.
 */
package com.telrolix.daka.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.telrolix.daka.IconResolver
import com.telrolix.daka.R
import com.telrolix.daka.R.id as Id
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.database.ProjectDao
import com.telrolix.daka.database.PunchDatabase
import com.telrolix.daka.database.RecordService
import com.telrolix.daka.HabitStatsKt
import com.telrolix.daka.chart.StatsChartView
import com.telrolix.daka.model.HabitStatus
import kotlin.jvm.internal.Ref
import java.util.Date
import org.jetbrains.anko.AnkoLogger

class HabitListFragment : Fragment(), AnkoLogger {
    private var listener: NewProjectListener? = null

    /**
     * Public so the card and icon listeners can reach them; they are set in onAttach, and reading
     * one before that throws.
     */
    lateinit var habitStatusService: PunchDatabase
    lateinit var habitService: HabitRepository
    lateinit var recordService: RecordService
    lateinit var projectService: ProjectDao
    lateinit var iconService: IconResolver

    private val entries = mutableMapOf<String, HabitStatus>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.content_main, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        habitStatusService = PunchDatabase.companion.getOrCreate(context.applicationContext)
        habitService = HabitRepository.companion.getOrCreate(context.applicationContext)
        projectService = ProjectDao.companion.getInstance(context)
        iconService = IconResolver.companion.getInstance(context.applicationContext)
        recordService = RecordService.obtain(context.applicationContext)
        // The host activity must implement NewProjectListener; any other host makes attaching fail
        // with a RuntimeException.
        if (context is NewProjectListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        // The new-project button handler dereferences this with !!, so it only works while the
        // fragment is attached.
        listener = null
    }

    interface NewProjectListener {
        fun onNewProjectClick()
    }

    companion object {
        fun newInstance(): HabitListFragment = HabitListFragment()
    }

    /**
     * Rebuilds the icon strip from fresh statuses; each icon keeps its drawable id in its tag, and
     * tapping it removes today's records through HabitIconClickListener.
     */
    fun refreshIconList() {
        habitStatusService.refreshStatus()
        view!!.findViewById<GridLayout>(Id.habit_icon_list).removeAllViews()
        for (status in habitStatusService.allStatus) {
            // Statuses with habitId 0 are left out here, in refreshStatusBlock and in
            // refreshEmptyState alike.
            if (status.habitId == 0 || status.toLightUp != 1) {
                continue
            }
            val iconView = ImageView(context)
            // After the filter above toLightUp is always 1, so this always asks for the lit icon.
            iconView.setImageResource(iconService.getIconIdByState(status.icon, status.toLightUp == 1))
            iconView.background = context!!.resources.getDrawable(R.drawable.roundcorner)
            iconView.tag =
                iconService.getIconIdByState(status.icon, status.toLightUp == 1)
            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(10, 10, 10, 10)
            iconView.layoutParams = layoutParams
            iconView.setOnClickListener(HabitIconClickListener(status, this))
            // Turning the view 180° about both axes amounts to a half turn in its own plane.
            iconView.rotationY = 180f
            iconView.rotationX = 180f
            view!!.findViewById<GridLayout>(Id.habit_icon_list).addView(iconView)
        }
    }

    /**
     * Removes all cards and rebuilds them from fresh statuses, grouped by each habit's project;
     * groupBy keeps first-seen order, so projects appear in the order their first status occurs in
     * allStatus. Each project gets a grey header followed by one card per habit, and the
     * empty-state blocks are updated at the end.
     */
    fun refreshStatusBlock() {
        habitStatusService.refreshStatus()
        view!!.findViewById<LinearLayout>(Id.home_habit_status_block).removeAllViews()
        val groups = habitStatusService.allStatus // get all status
                .filter { it.habitId != 0 }
                .groupBy { s -> habitService.getHabit(s.habitId)!!.projectId } // group by project
        for (group in groups) {
            val project = projectService.findProject(group.key)
            val statuses = group.value
            // The IntRef lets this header and the check and leave listeners of every card in the
            // project share one mutable count; e.g. 3 undone cards means the header hides once the
            // third is finished.
            val notFinishedCount = Ref.IntRef()
            notFinishedCount.element = statuses.count { s -> s.toLightUp == 0 }
            val header = TextView(context)
            header.text = project!!.title
            header.setTextColor(context!!.getColor(R.color.grey))
            header.setPadding(10, 10, 10, 10)
            // A project whose habits are all lit up today starts with its header hidden.
            header.visibility = if (notFinishedCount.element < 1) View.GONE else View.VISIBLE
            view!!.findViewById<LinearLayout>(Id.home_habit_status_block).addView(header)

            for (status in statuses) {
                val habit = habitService.getHabit(status.habitId)
                val card = layoutInflater.inflate(
                        R.layout.home_current_habits_layout,
                        view!!.findViewById<LinearLayout>(Id.home_habit_status_block),
                        false
                )
                with(card.findViewById<ImageView>(R.id.habit_card_icon)) {
                    setImageResource(iconService.getIconIdByState(status.icon, status.toLightUp == 1))
                    // HabitCheckListener reads this tag to pick the next icon and writes the new
                    // id back.
                    tag =
                            iconService.getIconIdByState(status.icon, status.toLightUp == 1)
                }

                card.findViewById<TextView>(R.id.habit_card_title).text = status.name
                val streak = habitStatusService.getStreakDays(status.habitId)
                card.findViewById<TextView>(R.id.habit_card_subtitle).text =
                        when (streak) {
                            0 -> getString(R.string.first_day_in_streak)
                            1 -> resources.getText(R.string.just_started_streak)
                            else -> String.format(
                                    resources.getQuantityText(R.plurals.on_streak_for_x_days, streak).toString(),
                                    streak
                            )
                        }
                val checkBox = card.findViewById<CheckBox>(R.id.habit_card_checkbox)
                // The initial state is set before the listener is attached, so building the card
                // does not save a record.
                checkBox.isChecked = status.toLightUp == 1
                // Cards done or on rest today stay in the layout but hidden, so refreshEmptyState
                // counts them as not visible.
                if (status.toLightUp == 1) {
                    card.visibility = View.GONE
                }
                if (habitStatusService.hasRestOn(status.habitId, Date())) {
                    card.visibility = View.GONE
                }

                checkBox.setOnCheckedChangeListener(
                        HabitCheckListener(
                                status,
                                card,
                                status,
                                habit,
                                header,
                                notFinishedCount,
                                this
                        )
                )
                card.findViewById<ImageButton>(R.id.habit_leave_btn)
                        .setOnClickListener(HabitLeaveListener(status, card, habit, header, notFinishedCount, this))
                // Tapping the card body ticks the checkbox, which goes through the same
                // HabitCheckListener.
                card.findViewById<RelativeLayout>(R.id.habit_card_container)
                        .setOnClickListener(HabitCardClickListener(card))
                view!!.findViewById<LinearLayout>(Id.home_habit_status_block).addView(card)
            }
        }

        refreshEmptyState()
    }

    /**
     * Shows no_habit_block when there is no status with a nonzero habit id, and
     * habit_all_done_block only when there are such statuses but no child of the status block is
     * visible. E.g. with one project whose cards are all done, its header and cards are hidden, so
     * "all done" shows.
     */
    fun refreshEmptyState() {
        val noStatus = habitStatusService.allStatus
                .filter { it.habitId != 0 }.isEmpty()
        val noHabitBlock = view!!.findViewById<LinearLayout>(Id.no_habit_block)
        if (noStatus) {
            noHabitBlock.visibility = View.VISIBLE
        } else {
            noHabitBlock.visibility = View.GONE
        }

        // Headers count as children too; a visible header means some card under it is still
        // undone.
        val noneVisible = (0..view!!.findViewById<LinearLayout>(Id.home_habit_status_block).childCount - 1)
                .map { if (view!!.findViewById<LinearLayout>(Id.home_habit_status_block).getChildAt(it).visibility == View.VISIBLE) 1 else 0 }
                .sum() < 1

        if (noneVisible && noHabitBlock.visibility == View.GONE) {
            view!!.findViewById<LinearLayout>(Id.habit_all_done_block).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(Id.habit_all_done_block).visibility = View.GONE
        }
    }

    /**
     * The chart is created anew on each resume with fresh weekly percentages and replaces whatever
     * the stats block held before; tapping it opens RecentRecordsActivity.
     */
    override fun onResume() {
        super.onResume()
        refreshStatusBlock()
        refreshIconList()
        val weeklyPercentages = HabitStatsKt.getWeeklyPercentages(habitService, recordService).toList()
        val newChart = StatsChartView(context!!)
        newChart.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )
        newChart.stats = weeklyPercentages
        newChart.isClickable = true
        newChart.setOnClickListener { _ ->
            val intent = Intent(requireActivity(), RecentRecordsActivity::class.java)
            startActivity(intent)
        }
        // The check and icon listeners update the chart through child 0 of this block, casting it
        // to StatsChartView.
        view!!.findViewById<LinearLayout>(Id.head_stats_block).removeAllViews()
        view!!.findViewById<LinearLayout>(Id.head_stats_block).addView(newChart)
        newChart.startCoverAnimation()

        // The listener is set while attached and only cleared in onDetach, so the handler relies
        // on the fragment still being attached.
        view!!.findViewById<Button>(Id.btn_new_project).setOnClickListener { listener!!.onNewProjectClick() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
