/*
 * Shows a dialog holding a NumberPicker limited to the range from minValue to maxValue, which is 1
 * to 7 unless setRange is called. The settings are read only in onCreateDialog, so setRange and
 * setListener must be called before the dialog is shown. Only the OK button reports a choice,
 * passing the picker's current value to the registered OnValueChangeListener.
 */
package com.telrolix.daka.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.widget.NumberPicker
import android.widget.TextView
import com.telrolix.daka.R
import com.telrolix.daka.ViewFactory

class NumberPickerDialogFragment : DialogFragment() {

    private var valueListener: NumberPicker.OnValueChangeListener? = null
    private var minValue = 1
    private var maxValue = 7

    fun setListener(listener: NumberPicker.OnValueChangeListener): NumberPickerDialogFragment {
        this.valueListener = listener
        return this
    }

    fun getListener(): NumberPicker.OnValueChangeListener? {
        return valueListener
    }

    fun setRange(minValue: Int, maxValue: Int): NumberPickerDialogFragment {
        this.minValue = minValue
        this.maxValue = maxValue
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val picker = NumberPicker(activity)
        picker.minValue = minValue
        picker.maxValue = maxValue
        // 更改选中项位置不使用循环模式
        picker.wrapSelectorWheel = false

        val builder = AlertDialog.Builder(activity)

        val titleView: TextView = ViewFactory.createTitleView(activity as Context)
        // context!! throws if the fragment is detached while the dialog is being built.
        titleView.text = context!!.resources
            .getString(R.string.max_leave)

        builder.setCustomTitle(titleView)
        // Closing the dialog any way other than OK sends no value, because only the positive
        // button calls the listener.
        builder.setCancelable(true)
        builder.setView(picker)
        builder.setPositiveButton(
                context!!.resources
                        .getString(R.string.ok),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // The current value is passed as both the old and the new value, so the
                        // listener sees no difference between them, and when no listener is set
                        // the safe call does nothing.
                        getListener()?.onValueChange(picker,
                                picker.value,
                                picker.value)
                    }
                })
        builder.setNegativeButton(
                context!!.resources
                        .getString(R.string.cancel),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        // Cancel leaves the value as it was.
                    }
                })
        val dialog = builder.create()
        return dialog

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
