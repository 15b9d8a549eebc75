/*
 * Lists the two prompt kinds: app rating and store feedback.
 */
package app.rating

enum class PromptType
{
    APP_RATING,
    STORE_FEEDBACK
}
