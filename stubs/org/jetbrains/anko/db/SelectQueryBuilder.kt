// Stand-in for Anko's SQLite select builder (org.jetbrains.anko:anko-sqlite), which no registry here
// serves; only the members this app calls.
package org.jetbrains.anko.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {

    private val columns = mutableListOf<String>()
    private val orderBy = mutableListOf<String>()
    private var selection: String? = null
    private var selectionArgs: Array<String>? = null
    private var limit: String? = null

    fun column(name: String): SelectQueryBuilder {
        columns.add(name)
        return this
    }

    /**
     * A second call replaces the selection here, unlike Anko, which throws once a selection is
     * applied; values are bound, not written into the SQL.
     */
    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val (sql, values) = bindWhere(select, args)
        selection = sql
        selectionArgs = values
        return this
    }

    fun where(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder = whereArgs(select, *args)

    fun orderBy(value: String, direction: SqlOrderDirection = SqlOrderDirection.ASC): SelectQueryBuilder {
        orderBy.add("$value ${direction.name}")
        return this
    }

    fun limit(count: Int): SelectQueryBuilder {
        limit = count.toString()
        return this
    }

    // The caller closes the returned cursor.
    fun doExec(): Cursor = db.query(
        tableName,
        if (columns.isEmpty()) null else columns.toTypedArray(),
        selection,
        selectionArgs,
        null,
        null,
        if (orderBy.isEmpty()) null else orderBy.joinToString(", "),
        limit
    )

    inline fun <T> exec(f: Cursor.() -> T): T = doExec().use { it.f() }
}
