// Placeholder binding shared by the stand-ins for Anko's SQLite query builders
// (org.jetbrains.anko:anko-sqlite), which no registry here serves.
package org.jetbrains.anko.db

private val PLACEHOLDER = Regex("""\{(\w+)\}""")

// Turns each {name} in the where text into a bound ?, returning the new text and the values in
// placeholder order. Values are bound as text (an enum as its name), never pasted into the SQL.
internal fun bindWhere(select: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val values = args.toMap()
    val bound = mutableListOf<String>()
    val sql = PLACEHOLDER.replace(select) { match ->
        val name = match.groupValues[1]
        val value = values[name] ?: throw IllegalStateException("No value for placeholder {$name}")
        bound.add(if (value is Enum<*>) value.name else value.toString())
        "?"
    }
    return sql to bound.toTypedArray()
}
