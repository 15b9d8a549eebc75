/*
 * Enumerates the two play directions, NORMAL and REVERSE.
 */
package app.deeplink

enum class PlayDirection {
  NORMAL,
  REVERSE
}
