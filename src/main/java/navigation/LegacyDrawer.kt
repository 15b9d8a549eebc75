package navigation

import com.talrerel.quadenix.android.activities.BaseActivity

/** Opens the drawer of [activity] (the drawer menu item of screens without their own toolbar menu). */
fun showLegacyDrawer(activity: BaseActivity) {
    BaseActivity.getDrawerHelper(activity)?.setOpen(true)
}
