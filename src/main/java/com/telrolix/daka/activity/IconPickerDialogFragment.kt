/*
 * Shows a dialog with a grid of every icon from IconRegistry, where the user picks one and then
 * confirms or cancels. The chosen name lives in selectedIcon, and tapping an icon stores its name
 * there and rebuilds the whole grid so that icon is drawn in its selected state. Callers set the
 * fragment up fluently with withIcon and setListener before showing it. onAttach must run before
 * the grid is built, because populateIcons relies on the resolver it fetches. OK and Cancel hand
 * the fragment itself to the listener, which reads selectedIcon from it.
 */
package com.telrolix.daka.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.GridLayout.LayoutParams
import android.widget.ImageView
import android.widget.TextView
import com.telrolix.daka.IconRegistry
import com.telrolix.daka.IconResolver
import com.telrolix.daka.R
import com.telrolix.daka.ViewFactory

@Suppress("MemberVisibilityCanBePrivate")
class IconPickerDialogFragment : DialogFragment() {

    /**
     * Stays null until setListener is called, and both dialog buttons dereference it with !!, so
     * pressing either one without a listener throws.
     */
    private var listener: IconSelectionListener? = null

    // 默认图标
    var selectedIcon = "icons8_book_48"

    /**
     * Set in onAttach, and populateIcons uses it with !!, so building the grid before the fragment
     * is attached throws.
     */
    private var iconService: IconResolver? = null

    /**
     * Sets the icon that is highlighted when the grid is first built, so it has to be called
     * before the dialog is created to change the initial drawing.
     */
    fun withIcon(icon: String): IconPickerDialogFragment {
        selectedIcon = icon
        return this
    }

    fun getListener(): IconSelectionListener? {
        return listener
    }

    // 点击切换图标
    private class IconClickListener(
            private val icon: String,
            private val fragment: IconPickerDialogFragment,
            private val group: ViewGroup
    ) : View.OnClickListener {

        /**
         * Rebuilding the grid is what clears the old highlight, because every ImageView is
         * recreated and its state is recomputed from the new selectedIcon.
         */
        override fun onClick(view: View) {
            fragment.selectedIcon = icon
            fragment.populateIcons(group)
        }
    }

    fun setListener(listener: IconSelectionListener): IconPickerDialogFragment {
        this.listener = listener
        return this
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val applicationContext = context.applicationContext
        iconService = IconResolver.companion.getInstance(applicationContext)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val hostActivity = activity ?: throw IllegalStateException("Activity cannot be null")
        val builder = AlertDialog.Builder(ContextThemeWrapper(hostActivity, android.R.style.ThemeOverlay_Material_Dialog))
        val inflater = hostActivity.layoutInflater
        val viewGroup = inflater.inflate(R.layout.fragment_icon_picker, null, false) as GridLayout
        val titleView: TextView = ViewFactory.createTitleView(hostActivity)
        titleView.text = getString(R.string.select_icon)
        populateIcons(viewGroup)
        builder.setView(viewGroup)
                .setCustomTitle(titleView)
                .setPositiveButton(getString(R.string.ok), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        listener!!.onConfirm(this@IconPickerDialogFragment)
                    }
                })
                .setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        listener!!.onCancel(this@IconPickerDialogFragment)
                    }
                })
        return builder.create()
    }

    // 刷新
    private fun populateIcons(group: ViewGroup) {
        group.removeAllViews()

        for (icon in IconRegistry.getIcons()) {
            val iconView = ImageView(context)
            // The second argument is true only for icons whose name equals selectedIcon, so if
            // selectedIcon matches no registry entry, no icon is drawn as selected.
            val iconId = iconService!!.getIconIdByState(icon, icon == selectedIcon)
            iconView.setImageResource(iconId)

            iconView.isClickable = true
            iconView.setOnClickListener(IconClickListener(icon, this, group))

            val layoutParams: LayoutParams = LayoutParams()
            layoutParams.setGravity(Gravity.FILL_HORIZONTAL)
            // With an undefined start each icon takes the next free column; weight 1 splits the
            // spare width evenly between columns.
            layoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
            // Margins are given in pixels, so the 10-pixel vertical gap looks different on screens
            // of different density.
            layoutParams.setMargins(0, 10, 0, 10)
            iconView.setLayoutParams(layoutParams)
            group.addView(iconView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface IconSelectionListener {
        fun onConfirm(dialog: IconPickerDialogFragment)
        fun onCancel(dialog: IconPickerDialogFragment)
    }
}
