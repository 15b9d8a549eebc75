/*
 * Starts ProjectsActivity on invoke; the reorder-to-front flag brings an existing instance forward
 * instead of creating another one.
 */
package com.talrerel.quadenix.android.activities

import android.content.Intent

/**
 * An action that starts the projects activity.
 */
internal class OpenProjectsAction(private val activity: BaseActivity) : () -> Unit {
    override fun invoke() {
        this.activity.startActivity(Intent(activity, ProjectsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }
}
