/*
 * Three button states; only Hidden reports the button as not displayed.
 */
package app.caldaro

enum class ButtonState(val isButtonDisplayed: Boolean) {
    Hidden(isButtonDisplayed = false),
    Enabled(isButtonDisplayed = true),
    Disabled(isButtonDisplayed = true),
}
