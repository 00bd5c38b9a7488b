// Stand-in for Anko's SQLite helpers (org.jetbrains.anko:anko-sqlite), which no registry here serves;
// only the members this app calls.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    val columnsText = columns.joinToString(", ") { (name, type) -> "$name $type" }
    execSQL("CREATE TABLE $ifNotExistsText`${tableName.replace("`", "``")}`($columnsText)")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, toContentValues(values))

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values)

// An empty where text deletes every row.
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    if (whereClause.isEmpty()) {
        return delete(tableName, null, null)
    }
    // The values are bound as ? arguments here, unlike Anko, which writes them into the where text
    // as SQL literals.
    val (selection, selectionArgs) = bindWhere(whereClause, args)
    return delete(tableName, selection, selectionArgs)
}

internal fun toContentValues(values: Array<out Pair<String, Any?>>): ContentValues {
    val result = ContentValues()
    for ((key, value) in values) {
        // A Byte or Short value throws here, unlike Anko, which stores both.
        when (value) {
            null -> result.putNull(key)
            is Int -> result.put(key, value)
            is Long -> result.put(key, value)
            is String -> result.put(key, value)
            is Boolean -> result.put(key, value)
            is Double -> result.put(key, value)
            is Float -> result.put(key, value)
            is ByteArray -> result.put(key, value)
            else -> throw IllegalArgumentException("Column $key has unsupported type ${value.javaClass.name}")
        }
    }
    return result
}
