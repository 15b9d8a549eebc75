/*
 * Starts the cart screen from the given activity using the intent from CartActivity.createIntent.
 */
package app.deeplink

import android.app.Activity
import com.talrerel.quadenix.android.activities.CartActivity

class OpenCartAction(activity: Activity) : () -> Unit {
  private val activity = activity

  override fun invoke() {
    val intent = CartActivity.createIntent(activity)
    activity.startActivity(intent)
  }
}
