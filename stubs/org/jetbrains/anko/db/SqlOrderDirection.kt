// Stand-in for Anko's SQLite order direction (org.jetbrains.anko:anko-sqlite), which no registry here
// serves; only the members this app calls.
package org.jetbrains.anko.db

enum class SqlOrderDirection { ASC, DESC }
