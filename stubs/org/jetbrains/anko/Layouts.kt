// Stand-in for Anko's layout-parameter properties (org.jetbrains.anko:anko-sdk), which no registry here
// serves; only the members this app calls.
package org.jetbrains.anko

import android.view.ViewGroup

// Setting applies to all four sides; reading gives the left margin.
var ViewGroup.MarginLayoutParams.margin: Int
    get() = leftMargin
    set(value) {
        leftMargin = value
        topMargin = value
        rightMargin = value
        bottomMargin = value
    }
