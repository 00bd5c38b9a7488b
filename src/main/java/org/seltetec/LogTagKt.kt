package org.seltetec

/**
 * Returns the simple name of the passed class for use as a log tag,
 * cut to its first 23 characters if it is longer.
 */
fun Class<*>.tagFor(): String {
  return truncatedSimpleName(this@tagFor)
}

private fun truncatedSimpleName(clazz: Class<*>): String {
  // A 30-character name yields its first 23 characters; shorter names pass unchanged.
  return when {
    (clazz.simpleName.length > 23) ->  clazz.simpleName.substring(0, 23)
    else -> clazz.simpleName
  }
}
