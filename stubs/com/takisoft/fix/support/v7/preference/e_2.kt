// Stand-in for the preference fragment base class of the Takisoft support preference fix
// (com.takisoft.fix:preference-v7), which no registry here serves; only the members this app calls,
// under the names the app uses.
package com.takisoft.fix.support.v7.preference

import android.os.Bundle
import android.support.v7.preference.PreferenceFragmentCompat

abstract class e_2 : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        b(savedInstanceState, rootKey)
    }

    // Builds the preference screen.
    abstract fun b(savedInstanceState: Bundle?, rootKey: String?)
}
