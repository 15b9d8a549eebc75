/*
 * Starts the intent from AbstractHomeActivity.createIntent with the reorder-to-front flag, so an
 * existing instance in the task is brought forward.
 */
package com.talrerel.quadenix.android.activities

import android.content.Intent

internal class OpenSecondaryListAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        this.activity.startActivity(AbstractHomeActivity.createIntent(this.activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }
}
