// Stand-in for Anko's SQLite column types (org.jetbrains.anko:anko-sqlite), which no registry here serves;
// only the members this app calls.
package org.jetbrains.anko.db

interface SqlType {
    operator fun plus(m: SqlTypeModifier): SqlType
}

interface SqlTypeModifier

// toString() gives the SQL text that createTable writes for a column.
private class SqlTypeImpl(private val text: String) : SqlType {
    override fun plus(m: SqlTypeModifier): SqlType = SqlTypeImpl("$text $m")
    override fun toString(): String = text
}

private class SqlTypeModifierImpl(private val text: String) : SqlTypeModifier {
    override fun toString(): String = text
}

val INTEGER: SqlType = SqlTypeImpl("INTEGER")
val TEXT: SqlType = SqlTypeImpl("TEXT")

val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifierImpl("PRIMARY KEY")
val AUTOINCREMENT: SqlTypeModifier = SqlTypeModifierImpl("AUTOINCREMENT")
val UNIQUE: SqlTypeModifier = SqlTypeModifierImpl("UNIQUE")
