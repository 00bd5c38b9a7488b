/*
 * Shows one project's habits on a month calendar and lists the habits due on a chosen day.
 * onAttach fetches the data services and the rewarded-video ad, onCreate takes the project from
 * the arguments, and onResume reloads that project with its habits and records before building a
 * Caldroid calendar. Each day cell gets a progress drawable with one colored dot per active habit,
 * filled when that habit has a record that day. On a past day with no punch or rest, a habit card
 * offers a delayed record. That record spends a count kept in preferences or, when none is left,
 * asks for a rewarded video that adds counts. The methods share project, records, selectedDate and
 * caldroidFragment, and records must be loaded before dots are computed.
 */
package com.telrolix.daka.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.telrolix.daka.AppPreferences
import com.telrolix.daka.IconResolver
import com.telrolix.daka.R
import com.telrolix.daka.chart.HabitProgressDrawable
import com.telrolix.daka.chart.TaskProgressDrawable
import com.telrolix.daka.chart.TaskStatus
import com.telrolix.daka.database.HabitRepository
import com.telrolix.daka.database.ProjectDao
import com.telrolix.daka.database.PunchDatabase
import com.telrolix.daka.database.RecordService
import com.telrolix.daka.model.Habit
import com.telrolix.daka.model.HabitRecord
import com.telrolix.daka.model.Project
import com.telrolix.daka.DateUtils
import com.telrolix.daka.HabitStatsKt
import com.roomorama.caldroid.CaldroidFragment
import com.roomorama.caldroid.CaldroidListener
import com.roomorama.caldroid.CellView
import android.widget.LinearLayout
import org.jetbrains.anko.AnkoLogger
import java.util.Calendar
import java.util.Comparator
import java.util.Date

class ProjectCalendarFragment : Fragment(), AnkoLogger {

    private var listener: ProjectCalendarFragment.OnFragmentInteractionListener? = null
    private lateinit var recordService: RecordService
    private lateinit var projectService: ProjectDao
    /**
     * Set from the arguments in onCreate, then replaced in loadProject by the stored copy with its
     * habits. Nearly every method reads it with project!!, so it must be set before onResume.
     */
    private var project: Project? = null
    /**
     * Records of every habit of the project, filled by loadRecords. The dot code tests each day's
     * habitIds against it to decide which dots are filled.
     */
    private var records = mutableListOf<HabitRecord>()
    private lateinit var habitService: HabitRepository
    private lateinit var iconService: IconResolver
    private lateinit var habitStatusService: PunchDatabase
    private lateinit var preferenceService: AppPreferences
    private lateinit var mRewardedVideoAd: RewardedVideoAd
    private lateinit var progressDialog: ProgressDialog
    /**
     * The day whose habits are listed. It is updated in onSelectDate and used to rebuild the list
     * after an ad reward or an ad timeout.
     */
    private var selectedDate = Date()
    private lateinit var caldroidFragment: CaldroidFragment
    // Runs the ad's 7-second fallback; cleared when the view goes, so it never reaches a gone view.
    private val adTimeoutHandler = Handler()

    /**
     * Click handler for a past day's delayed-record button. delayedRecordNumber is the count read
     * when the card was built, not when it is clicked, so the card list is rebuilt whenever the
     * count changes.
     */
    private class DelayedRecordClickListener(
        private val delayedRecordNumber:Int,
        private val habit: Habit,
        private val fragment:ProjectCalendarFragment,
        private val date: Date
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            val builder: AlertDialog.Builder
            val positiveButtonText: CharSequence
            val positiveButtonClick: DialogInterface.OnClickListener
            // A count of 0 or below leads to the ad offer. Any positive count leads to a
            // confirmation that spends one.
            if (delayedRecordNumber < 1) {
                builder = AlertDialog.Builder(fragment.context!!)
                        .setMessage(String.format(fragment.getString(R.string.ad_needed_delayed_record), delayedRecordNumber))
                positiveButtonText = fragment.getString(R.string.ok)
                positiveButtonClick = DialogInterface.OnClickListener { _, _ ->
                    // check if there is a rewarded video ready to be displayed
                    if (!fragment.mRewardedVideoAd.isLoaded) {
                        // show loading dialog while the ad loads
                        fragment.showProgress()

                        // When the ad is not ready, this waits 7 * 1000 = 7000 ms. If the ad
                        // loaded in that time it is shown. Otherwise one delayed record is granted
                        // without the ad and the list is rebuilt so the cards pick up the new
                        // count.
                        fragment.adTimeoutHandler.postDelayed({
                            fragment.progressDialog.dismiss()
                            if (fragment.mRewardedVideoAd.isLoaded) {
                                fragment.mRewardedVideoAd.show()
                            } else {
                                Toast.makeText(
                                        fragment.requireActivity(),
                                        fragment.getString(R.string.ad_failed_to_load_delayed_record),
                                        Toast.LENGTH_SHORT
                                ).show()

                                fragment.preferenceService.addDelayedRecords(1)
                                fragment.progressDialog.dismiss()
                                fragment.populateDayHabits(fragment.selectedDate)

                            }
                        }, (7 * 1000).toLong())
                    } else {
                        // Showing the ad leads to onRewarded, which adds the reward's amount to
                        // the count and rebuilds the list.
                        fragment.mRewardedVideoAd.show()
                    }
                }
            } else {
                builder = AlertDialog.Builder(fragment.context!!)
                        .setMessage(String.format(fragment.getString(R.string.delayed_record_confirmation), delayedRecordNumber))
                positiveButtonText = fragment.getString(R.string.ok)
                positiveButtonClick = DialogInterface.OnClickListener { _, _ ->
                    fragment.recordService.saveRecord(HabitRecord(habitId =  habit.id, timeStamp = DateUtils.startOfDay(date.time)))
                    fragment.preferenceService.decrementDelayedRecordNumber()

                    // Rebuilds both the card list and that day's calendar cell so the new record
                    // shows in both places.
                    fragment.populateDayHabits(date)
                    fragment.updateDayDrawable(date)
                }
            }

            builder.setPositiveButton(positiveButtonText, positiveButtonClick)
                    .setNegativeButton(fragment.getString(R.string.cancel), null)
                    .show()
        }
    }

    private fun
            setupRewardedAd() {
        // Loading at attach time gives the ad a head start, so it may already be loaded when the
        // dialog's OK is tapped.
        mRewardedVideoAd.loadAd(getString(R.string.ad_buka_unit_id), AdRequest.Builder().build())
        mRewardedVideoAd.setRewardedVideoAdListener(object : RewardedVideoAdListener {
            override fun onRewardedVideoAdClosed() {}

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {}

            override fun onRewarded(reward: RewardItem) {
                // Adds reward.amount counts, then loads the next ad for a later request, since a
                // shown ad cannot be shown again.
                preferenceService.addDelayedRecords(reward.amount)
                mRewardedVideoAd.loadAd(this@ProjectCalendarFragment.getString(R.string.ad_buka_unit_id), AdRequest.Builder().build())

                Toast.makeText(
                        requireActivity(), this@ProjectCalendarFragment.getString(R.string.ad_rewarded_delayed_record),
                        Toast.LENGTH_SHORT
                ).show()
                populateDayHabits(selectedDate)
            }

            override fun onRewardedVideoAdLeftApplication() {}

            override fun onRewardedVideoAdLoaded() {}

            override fun onRewardedVideoAdOpened() {}

            override fun onRewardedVideoStarted() {}

            override fun onRewardedVideoCompleted() {}

        })
    }

    /**
     * Resolves a color resource to a color int through the fragment's context, so it throws when
     * the fragment is detached.
     */
    private fun getDotColor(colorId:Int): Int {
        return this.context!!.resources.getColor(colorId)
    }

    /**
     * Rebuilds the list of habit cards for date. It uses view!!, so it may run only while the
     * fragment's view exists. The status is chosen in this order: punch, then rest, then a past
     * day with neither. Today or a future day with neither gets no status icon and no button.
     */
    private fun populateDayHabits(date: Date) {
        val dayHabitsBlock = view!!.findViewById<LinearLayout>(R.id.day_habits_block)
        dayHabitsBlock.removeAllViews()
        for (habit in habitService.getProjectHabitsOnDate(project!!.id, date)) {
            val view = layoutInflater.inflate(R.layout.calendar_current_habits_layout, dayHabitsBlock, false)
            view.findViewById<TextView>(R.id.habit_card_title).text = habit.title
            view.findViewById<TextView>(R.id.habit_card_subtitle).text = project!!.title
            view.findViewById<ImageView>(R.id.habit_card_icon).setImageResource(iconService.getIconId(habit.icon))
            if (habitStatusService.hasPunchOn(habit.id, date)) {
                view.findViewById<ImageView>(R.id.habit_card_status).setImageResource(R.drawable.checked_48)
            } else if (habitStatusService.hasRestOn(habit.id, date)) {
                view.findViewById<ImageView>(R.id.habit_card_status).setImageResource(R.drawable.take_leave_48)
            } else if (date.time < DateUtils.startOfDay(null)) {
                // a past day without record: offer a delayed record
                view.findViewById<ImageView>(R.id.habit_card_icon).setImageResource(iconService.getIconIdByState(habit.icon, false))
                // A past day with no punch or rest also gets the habit icon's false-state variant
                // and a visible delayed-record button.
                val delayedRecordButton = view.findViewById<Button>(R.id.habit_card_delayed_record_btn)
                delayedRecordButton.visibility = View.VISIBLE
                // Zeroing the minimum sizes lets the button shrink to its content inside the card.
                delayedRecordButton.minimumHeight = 0
                delayedRecordButton.minimumWidth = 0
                // Read here once per card; the listener keeps this value.
                val delayedRecordNumber = preferenceService.getDelayedRecordNumber()
                delayedRecordButton.setOnClickListener(DelayedRecordClickListener(delayedRecordNumber, habit, this, date))
            }
            dayHabitsBlock.addView(view)
        }
    }

    /**
     * Builds a cell background from two drawables. The TaskProgressDrawable is used in the normal
     * state, and the HabitProgressDrawable when focused, pressed, selected or Caldroid-selected.
     * highlighted marks a day inside the project's interval. A null items list leaves both
     * drawables without dots.
     */
    private fun setDateDrawable(caldroid:CaldroidFragment, date:Date, highlighted:Boolean? = false, items:List<TaskStatus>? = null) {
        val normalDrawable = TaskProgressDrawable(this.context!!)
        val selectedDrawable = HabitProgressDrawable(this.context!!)
        normalDrawable.setHighlighted(highlighted ?: false)
        if (items != null) {
            normalDrawable.setItems(items)
            selectedDrawable.setItems(items)
        }
        // Comparing day starts makes any time on today's date match, so today gets the overlay and
        // a highlighted selected drawable.
        if (DateUtils.startOfDay(date.time) == DateUtils.startOfDay(Date().time)) {
            normalDrawable.setShowOverlay(true)
            selectedDrawable.setHighlighted(true)
        }

        val stateDrawable = StateListDrawable()

        stateDrawable.addState(intArrayOf(android.R.attr.state_focused), selectedDrawable)
        stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), selectedDrawable)
        stateDrawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
        // A negative attribute means the state must be absent, so this entry applies to
        // CellView.STATE_SELECTED while the cell is not pressed.
        stateDrawable.addState(intArrayOf(-android.R.attr.state_pressed, CellView.STATE_SELECTED), selectedDrawable)
        // StateListDrawable uses the first entry whose states match, so this empty catch-all must
        // stay last or it would hide the selected entries.
        stateDrawable.addState(intArrayOf(), normalDrawable)

        caldroid.setBackgroundDrawableForDate(stateDrawable, date)
    }

    // computes the dots for the month of the given calendar and for its neighbouring months
    private fun computeDotsAround(caldroid: CaldroidFragment, calendar: Calendar? = null) {
        // next and previous are copies of current shifted by one month. Calendar clamps the day,
        // so March 31 gives April 30 and February 28 or 29, which keeps each in the intended
        // month.
        val current = calendar ?: Calendar.getInstance()
        val next = Calendar.getInstance()
        next.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH))
        next.add(Calendar.MONTH, 1)
        val previous = Calendar.getInstance()
        previous.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH))
        previous.add(Calendar.MONTH, -1)
        // Each call repaints every day of its month, so the three months visible around the
        // current one all get drawables.
        computeDotsForMonth(current.get(Calendar.MONTH), current.get(Calendar.YEAR))
        computeDotsForMonth(next.get(Calendar.MONTH), next.get(Calendar.YEAR))
        computeDotsForMonth(previous.get(Calendar.MONTH), previous.get(Calendar.YEAR))
    }

    /**
     * Works in two passes. The first gives every day of the month an empty drawable, highlighted
     * when the day falls inside the project's interval. The second replaces the drawables of days
     * with at least one active habit with dotted ones. A null month or year keeps today's value.
     */
    private fun computeDotsForMonth(month:Int?, year:Int?) {
        val dotColors = listOf(R.color.dot1, R.color.dot2, R.color.dot3, R.color.dot4, R.color.dot5).map {
            getDotColor(it)
        }

        val calendar = Calendar.getInstance()
        // Days are taken at their start, as the habits' start and end times are.
        calendar.timeInMillis = DateUtils.startOfDay(null)
        // The day is set to 1 before the month changes, so a date such as January 31 cannot roll
        // into March when the month becomes February.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        if (month != null) {
            calendar.set(Calendar.MONTH, month)
        }

        if (year != null) {
            calendar.set(Calendar.YEAR, year)
        }

        // For example, February 2024 gives 29, so the loops cover days 1 to 29.
        val maxDaysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)

        // set task calendar for days
        for (i in 1..maxDaysInMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, i)

            val date = Date()
            date.setTime(calendar.timeInMillis)
            val dateStartTime = DateUtils.startOfDay(calendar.timeInMillis)

            // Both ends are inclusive: a day starting exactly at the project's startTime or
            // endTime counts as inside.
            val isInInterval = ((dateStartTime <= project!!.endTime) && (dateStartTime >= project!!.startTime))
            setDateDrawable(caldroidFragment, date, isInInterval)
        }

        // load task records
        val monthHabits = mutableListOf<List<HabitRecord>>()
        for (i in 1..maxDaysInMonth) {
            calendar.set(Calendar.DAY_OF_MONTH, i)

            // Each active habit gets an unsaved HabitRecord stamped with that day. These exist
            // only so the days can be grouped below.
            val projectHabits = project!!.habits.filter { HabitStatsKt.isActiveOn(it, calendar) }.map {
                HabitRecord(
                        habitId = it.id,
                        timeStamp = DateUtils.startOfDay(calendar.timeInMillis)
                )
            }

            monthHabits.add(projectHabits)
        }
        val dayHabits = monthHabits.flatten()

        // Grouping by the "yyyy/MM/dd" string means a day with no active habit forms no group and
        // keeps its first-pass drawable.
        val groupByDate = dayHabits.groupBy {
            DateUtils.formatDate(it.timeStamp, "yyyy/MM/dd")
        }
        groupByDate.forEach { (date, habitRecords) ->

            val recordHabitIds = records
                    .filter {
                        // A stored record belongs to the day if its formatted date string equals
                        // the group key.
                        DateUtils.formatDate(it.timeStamp, "yyyy/MM/dd") == date
                    }
                    .map { it.habitId }

            // Sorting by habitId gives each habit the same dot position on days with the same
            // active set. Colors cycle every five, so the sixth habit, index 5, gets 5 % 5 = 0,
            // the first color.
            val dots = habitRecords
                    .sortedWith(DayRecordComparator())
                    .mapIndexed { index, habitRecord ->
                        TaskStatus((habitRecord.habitId in recordHabitIds), dotColors[index % dotColors.size])
                    }
            // The group key is parsed back into a date to find the cell and recheck the project
            // interval.
            val dateStartTime = DateUtils.startOfDay(DateUtils.parseDate(date, "yyyy/MM/dd").time)
            setDateDrawable(caldroidFragment, DateUtils.parseDate(date, "yyyy/MM/dd"), (dateStartTime <= project!!.endTime) && (dateStartTime >= project!!.startTime), dots)
        }
    }

    /**
     * Creates a new Caldroid calendar on each call and puts it into R.id.project_calendar.
     * Calendar.MONTH runs 0 to 11, so 1 is added to get the 1-to-12 month passed in the "month"
     * argument. The card list starts with today's habits.
     */
    private fun setupCalendar() {
        caldroidFragment = CaldroidFragment()

        val args = Bundle()
        val cal = Calendar.getInstance()
        args.putInt("month", cal.get(Calendar.MONTH) + 1)
        args.putInt("year", cal.get(Calendar.YEAR))
        caldroidFragment.arguments = args

        caldroidFragment.setSelectedDate(selectedDate)
        populateDayHabits(Date())
        caldroidFragment.setCaldroidListener(object : CaldroidListener() {

            override fun onChangeMonth(month: Int, year: Int) {
                // compute dots for a new month
                val processedMonth = Calendar.getInstance()
                // Day 1 first, so a shorter month can't overflow; Caldroid's months run 1 to 12.
                processedMonth.set(Calendar.DAY_OF_MONTH, 1)
                processedMonth.set(Calendar.YEAR, year)
                processedMonth.set(Calendar.MONTH, month - 1)

                // Repaints the new month and both of its neighbours, so paging in either direction
                // finds the next month already drawn.
                computeDotsAround(caldroidFragment, processedMonth)
                super.onChangeMonth(month, year)
            }
            override fun onSelectDate(date: Date, view: View?) {
                // Clearing first keeps exactly one selected date, and refreshView makes the
                // calendar redraw with it.
                caldroidFragment.clearSelectedDates()

                caldroidFragment.setSelectedDate(date)
                caldroidFragment.refreshView()
                populateDayHabits(date)

                selectedDate = date
            }


        })

        // This goes through the activity's fragment manager, so activity!! throws if the fragment
        // is detached.
        val transaction = activity!!.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.project_calendar, caldroidFragment)
        transaction.commit()

        // Paints the current month and its neighbours for the first display.
        computeDotsAround(caldroidFragment)

    }

    /**
     * Both comparators order records by habitId in ascending order.
     */
    private class DayRecordComparator : Comparator<HabitRecord> {
        override fun compare(o1: HabitRecord, o2: HabitRecord): Int {
            return compareValues(o1.habitId, o2.habitId)
        }
    }

    private class RecordOrderComparator : Comparator<HabitRecord> {

        override fun compare(o1: HabitRecord, o2: HabitRecord): Int {
            return compareValues(o1.habitId, o2.habitId)
        }

    }


    /**
     * Fetches each habit's records and appends them to records.
     */
    private fun loadRecords() {
        project!!.habits.forEach { records.addAll(recordService.getRecords(it.id)) }
    }

    /**
     * Redraws one day's cell after a delayed record is saved. It reloads records first so the new
     * record counts as filled. It uses the same ordering and color cycle as computeDotsForMonth,
     * so the redrawn cell matches its neighbours. The cell is always marked highlighted.
     */
    private fun updateDayDrawable(date: Date) {
        loadRecords()
        val dotColors = listOf(R.color.dot1, R.color.dot2, R.color.dot3, R.color.dot4, R.color.dot5).map {
            getDotColor(it)
        }

        // Builds unsaved records stamped at the start of date, one per habit active that day.
        val calendarRecords = project!!.habits.filter {
            HabitStatsKt.isActiveOn(it, date)
        }.map {
            HabitRecord(
                    habitId = it.id,
                    timeStamp = DateUtils.startOfDay(date.time)
            )
        }

        val recordHabitIds = records.filter {
            (DateUtils.startOfDay(it.timeStamp) == DateUtils.startOfDay(date.time))
        }.map { it.habitId }

        // Logging is guarded by Log.isLoggable, so the message strings are built only when the tag
        // allows ERROR output.
        if (Log.isLoggable(loggerTag, Log.ERROR)) {
            Log.e(loggerTag, "Looking for records for day ${DateUtils.formatDate(date.time, "yyyy/MM/dd")}")
        }

        val dots = calendarRecords
                .sortedWith(RecordOrderComparator())
                .mapIndexed { index, record:HabitRecord ->
                    TaskStatus((record.habitId in recordHabitIds), dotColors[index % dotColors.size])
                }

        if (Log.isLoggable(loggerTag, Log.ERROR)) {
            Log.e(loggerTag, "Updating calendar drawable for $date: \n Dots: $dots")
        }

        setDateDrawable(caldroidFragment, date, true, dots)
        // refreshView is needed for the new background to appear, since setting the drawable alone
        // does not redraw the grid.
        caldroidFragment.refreshView()

    }

    /**
     * Replaces the argument copy with the stored project found by id and appends its habits from
     * the habit repository. It throws if findProject finds nothing.
     */
    private fun loadProject(projectId: Int) {
        project = projectService.findProject(projectId)
        project!!.habits.addAll(habitService.getProjectHabits(projectId, false))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_project_calendar, container, false)
    }

    /**
     * The services are taken from the application context, except ProjectDao, which gets the given
     * context. The host must implement OnFragmentInteractionListener or attaching throws. The ad
     * and progress dialog are prepared here, so they exist before any card can be clicked.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val appContext = context.applicationContext
        recordService = RecordService.obtain(appContext)
        projectService = ProjectDao.companion.getInstance(context)
        habitService = HabitRepository.companion.getOrCreate(appContext)
        iconService = IconResolver.companion.getInstance(appContext)
        habitStatusService = PunchDatabase.companion.getOrCreate(appContext)
        preferenceService = AppPreferences.companion.getInstance(appContext)
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context)
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage(getString(R.string.ad_is_loading))
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
        setupRewardedAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = this.arguments
        if (arguments != null) {
            // The cast throws if the arguments lack a "project" entry.
            project = arguments.getSerializable("project") as Project
        }
    }

    interface OnFragmentInteractionListener {}

    /**
     * Shows an indeterminate spinner with the loading message while the timeout waits for the ad.
     */
    fun showProgress() {
        progressDialog.isIndeterminate = true
        progressDialog.setMessage(getString(R.string.ad_is_loading))
        progressDialog.show()
    }
    /**
     * Removing the ad listener stops onRewarded from calling into a fragment that has no activity.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        mRewardedVideoAd.setRewardedVideoAdListener(null)
    }

    companion object {

        @Suppress("unused")
        fun newInstance(
            project: Project
        ): ProjectCalendarFragment {
            // Stores the project under "project", the key onCreate reads.
            val fragment = ProjectCalendarFragment()
            val args = Bundle()
            args.putSerializable("project", project)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adTimeoutHandler.removeCallbacksAndMessages(null)
    }

    /**
     * The order matters: the id from onCreate loads the stored project, then its records, then the
     * calendar, whose dots need both.
     */
    override fun onResume() {
        super.onResume()
        loadProject(project!!.id)
        loadRecords()
        setupCalendar()
    }
}
