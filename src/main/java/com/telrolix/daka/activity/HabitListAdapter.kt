/*
 * Feeds NewProjectActivity's editable habit list. Each row is a header with the icon and title
 * above a detail panel that edits the same Habit object in place: title, icon, leave days, repeat
 * rule, and start and end dates. Edits write straight into the habits list the adapter was given,
 * and most then call notifyDataSetChanged so getView rebuilds the row from the changed habit. Open
 * rows are kept in openHabits and counted in SharedState.openRowCount. Every open, close or
 * removal changes that count before asking the activity to resize the list, since the resize reads
 * it.
 */
package com.telrolix.daka.activity

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.Spinner
import android.widget.TextView
import com.telrolix.daka.DateUtils
import com.telrolix.daka.IconResolver
import com.telrolix.daka.R
import com.telrolix.daka.model.Habit
import com.telrolix.daka.model.RepeatMode
import java.util.Calendar
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Rows of NewProjectActivity's habit list. A row shows the habit's icon and title; tapping it
 * opens the row in place to edit the habit. Open rows are counted in SharedState.openRowCount,
 * which the activity reads to size the list.
 */
class HabitListAdapter(
        private val context: Context,
        val habits: MutableList<Habit>,
        private val projectStart: Long,
        private val projectEnd: Long
) : BaseAdapter() {
    private val iconService = IconResolver.companion.getInstance(context.applicationContext)
    /**
     * Membership goes by object identity, so a habit is still found while its fields are being
     * edited, and two habits with equal fields open and close apart.
     */
    private val openHabits: MutableSet<Habit> = Collections.newSetFromMap(IdentityHashMap())
    /**
     * The adapter must be built with a NewProjectActivity as its context; any other context fails
     * this cast at construction. The activity supplies the fragment manager for the pickers and
     * resizes the list.
     */
    private val activity = context as NewProjectActivity

    /**
     * Resetting here keeps openRowCount equal to the size of openHabits, which starts empty.
     */
    init {
        // A new adapter starts with every row closed.
        SharedState.INSTANCE.openRowCount = 0
    }

    override fun getCount(): Int = habits.size

    override fun getItem(position: Int): Any = habits[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Each call inflates a fresh row and binds every listener again. The listeners close over this
     * habit object, not over the position. The detail panel is shown only while the habit is in
     * openHabits.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val habit = habits[position]
        val view = LayoutInflater.from(context).inflate(R.layout.habit_list_item, parent, false)
        val title = view.findViewById<TextView>(R.id.habit_item_title)
        title.text = habit.title
        view.findViewById<ImageView>(R.id.habit_item_icon).setImageResource(iconService.getIconId(habit.icon))
        view.findViewById<View>(R.id.habit_item_header).setOnClickListener { setOpen(habit, !openHabits.contains(habit)) }
        view.findViewById<View>(R.id.habit_item_detail).visibility = if (openHabits.contains(habit)) View.VISIBLE else View.GONE

        val titleInput = view.findViewById<EditText>(R.id.habit_item_title_input)
        titleInput.setText(habit.title)
        titleInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each keystroke writes the title into the habit and the header without
            // notifyDataSetChanged, so the row being typed in is not rebuilt.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                habit.title = s.toString()
                title.text = habit.title
            }
        })

        view.findViewById<ImageView>(R.id.habit_item_icon).setOnClickListener {
            IconPickerDialogFragment().withIcon(habit.icon).setListener(object : IconPickerDialogFragment.IconSelectionListener {
                // Takes the picker's selection and rebuilds the row, so the header shows the new
                // icon through getIconId.
                override fun onConfirm(dialog: IconPickerDialogFragment) {
                    habit.icon = dialog.selectedIcon
                    notifyDataSetChanged()
                }

                override fun onCancel(dialog: IconPickerDialogFragment) {}
            }).show(activity.supportFragmentManager, "iconPicker")
        }

        // Leave days a week: 0 turns leave off.
        val leave = view.findViewById<TextView>(R.id.habit_item_leave)
        // When leavePermitted is 1, the limit is filled into the leave_days_per_week text, for
        // example a limit of 2. Any other value shows no_leave.
        leave.text = if (habit.leavePermitted == 1) String.format(context.getString(R.string.leave_days_per_week), habit.leaveLimit) else context.getString(R.string.no_leave)
        leave.setOnClickListener {
            // Picking 3 sets leavePermitted to 1 and leaveLimit to 3; picking 0 sets both to 0.
            NumberPickerDialogFragment().setRange(0, 7).setListener(NumberPicker.OnValueChangeListener { _, _, newVal ->
                habit.leavePermitted = if (newVal > 0) 1 else 0
                habit.leaveLimit = newVal
                notifyDataSetChanged()
            }).show(activity.supportFragmentManager, "leavePicker")
        }

        // Every rule but EVERYDAY turns the timing rule on.
        val rule = view.findViewById<Spinner>(R.id.habit_item_rule)
        // Entries are built from RepeatMode.values() in declaration order, so a spinner index
        // equals the enum ordinal. Both setSelection and onItemSelected rely on that match.
        rule.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, RepeatMode.values().map { context.getString(it.labelRes) })
        rule.setSelection(habit.habitTimingRule.ordinal)
        rule.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                habit.habitTimingRule = RepeatMode.values()[index]
                habit.habitTimingRuleFlg = habit.habitTimingRule != RepeatMode.EVERYDAY
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The habit's dates stay inside the project's period and the start never passes the end.
        val startDate = view.findViewById<TextView>(R.id.habit_item_start_date)
        startDate.text = DateUtils.formatDate(habit.startTime, "yyyy/MM/dd")
        // The bounds are read when the picker opens. The start may run from the project's start up
        // to the habit's current end, and the end from the habit's current start up to the
        // project's end.
        startDate.setOnClickListener { pickDate(habit.startTime, projectStart, habit.endTime, "habitStartDatePicker") { habit.startTime = it } }
        val endDate = view.findViewById<TextView>(R.id.habit_item_end_date)
        endDate.text = DateUtils.formatDate(habit.endTime, "yyyy/MM/dd")
        endDate.setOnClickListener { pickDate(habit.endTime, habit.startTime, projectEnd, "habitEndDatePicker") { habit.endTime = it } }

        view.findViewById<View>(R.id.habit_item_remove).setOnClickListener {
            // Closing first takes the row out of openRowCount before it leaves the list; removing
            // a closed habit changes nothing there. Then habitRowCount drops by one, and the list
            // is resized and redrawn.
            setOpen(habit, false)
            habits.remove(habit)
            SharedState.INSTANCE.habitRowCount--
            activity.updateHabitListHeight()
            notifyDataSetChanged()
        }
        return view
    }

    private fun setOpen(habit: Habit, open: Boolean) {
        // add and remove report whether the set changed, so repeating an open or close leaves the
        // count as it is. For example, opening a closed row moves the count from 0 to 1, and
        // opening it again keeps 1.
        val changed = if (open) openHabits.add(habit) else openHabits.remove(habit)
        if (changed) {
            SharedState.INSTANCE.openRowCount += if (open) 1 else -1
            activity.updateHabitListHeight()
            notifyDataSetChanged()
        }
    }

    /**
     * Opens a date picker preset to the calendar day of time and limited to min..max. The chosen
     * day is passed on as the start of that day, and then the row is redrawn with the new date.
     */
    private fun pickDate(time: Long, min: Long, max: Long, tag: String, onChosen: (Long) -> Unit) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        DatePickerFragment().setDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).setDateRange(min, max).setListener(object : DatePickerFragment.OnDateChosenListener {
            override fun onDateChosen(year: Int, month: Int, day: Int) {
                // set replaces only the year, the month (zero-based, as read above) and the day,
                // so the old time of day stays; startOfDay then drops it, so stored dates are day
                // starts.
                calendar.set(year, month, day)
                onChosen(DateUtils.startOfDay(calendar.timeInMillis))
                notifyDataSetChanged()
            }
        }).show(activity.supportFragmentManager, tag)
    }
}
