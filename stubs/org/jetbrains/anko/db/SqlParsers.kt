// Stand-in for Anko's SQLite cursor parsers (org.jetbrains.anko:anko-sqlite), which no registry here
// serves; only the members this app calls. None of them closes the cursor.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteException

val LongParser: RowParser<Long> = object : RowParser<Long> {
    override fun parseRow(columns: Array<Any?>): Long {
        if (columns.size != 1) {
            throw SQLiteException("LongParser needs exactly one column, got ${columns.size}")
        }
        return columns[0] as Long
    }
}

/**
 * Anko's own parseList, parseOpt and parseSingle close the cursor once parsed, but these do not,
 * so the caller must close it here.
 */
fun <T : Any> Cursor.parseList(parser: RowParser<T>): List<T> {
    val result = ArrayList<T>(count)
    if (moveToFirst()) {
        do {
            result.add(parser.parseRow(readRow(this)))
        } while (moveToNext())
    }
    return result
}

fun <T : Any> Cursor.parseOpt(parser: RowParser<T>): T? {
    if (count > 1) {
        throw SQLiteException("parseOpt needs at most one row, got $count")
    }
    if (!moveToFirst()) {
        return null
    }
    return parser.parseRow(readRow(this))
}

fun <T : Any> Cursor.parseSingle(parser: RowParser<T>): T {
    if (count != 1) {
        throw SQLiteException("parseSingle needs exactly one row, got $count")
    }
    moveToFirst()
    return parser.parseRow(readRow(this))
}

private fun readRow(cursor: Cursor): Array<Any?> = Array(cursor.columnCount) { i ->
    when (cursor.getType(i)) {
        Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
        Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
        Cursor.FIELD_TYPE_STRING -> cursor.getString(i)
        Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(i)
        else -> null
    }
}
