// Stand-in for Anko's dimension helpers (org.jetbrains.anko:anko-commons), which no registry here serves;
// only the members this app calls.
package org.jetbrains.anko

import android.content.Context

fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)
