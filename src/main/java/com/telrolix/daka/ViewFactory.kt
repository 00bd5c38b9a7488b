package com.telrolix.daka

import android.content.Context
import android.widget.TextView

/**
 * Views built in code and shared by the picker dialogs.
 */
object ViewFactory {
    fun createTitleView(context: Context): TextView {
        val titleView = TextView(context)
        titleView.setPadding(48, 36, 48, 12)
        titleView.textSize = 20f
        titleView.setTextColor(context.getColor(R.color.colorPrimary))
        return titleView
    }
}
