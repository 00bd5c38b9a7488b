// Stand-in for the preference fragment base class of the Takisoft support preference fix
// (com.takisoft.fix:preference-v7), which no registry here serves; only the members this app calls.
package com.takisoft.fix.support.v7.preference

import android.os.Bundle

abstract class PreferenceFragmentCompat : android.support.v7.preference.PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        onCreatePreferencesFix(savedInstanceState, rootKey)
    }

    // Builds the preference screen.
    abstract fun onCreatePreferencesFix(savedInstanceState: Bundle?, rootKey: String?)
}
