/*
 * Enumerates the two animation modes, INSTANT and ANIMATE.
 */
package app.deeplink

enum class AnimationMode {
  INSTANT,
  ANIMATE
}
