package app.settings

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's default shared preferences, the store behind AppParameters.
 */
class PreferencesWrapper(context: Context) :
    SharedPreferences by context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
