// Stand-in for Anko's SQLite update builder (org.jetbrains.anko:anko-sqlite), which no registry here
// serves; only the members this app calls.
package org.jetbrains.anko.db

import android.database.sqlite.SQLiteDatabase

class UpdateQueryBuilder(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: Array<out Pair<String, Any?>>
) {

    private var selection: String? = null
    private var selectionArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        val (sql, bound) = bindWhere(select, args)
        selection = sql
        selectionArgs = bound
        return this
    }

    fun where(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder = whereArgs(select, *args)

    // Without a where text every row is updated.
    fun exec(): Int = db.update(tableName, toContentValues(values), selection, selectionArgs)
}
