// Stand-in for Anko's SQLite row parser (org.jetbrains.anko:anko-sqlite), which no registry here serves;
// only the members this app calls.
package org.jetbrains.anko.db

interface RowParser<T> {
    fun parseRow(columns: Array<Any?>): T
}
