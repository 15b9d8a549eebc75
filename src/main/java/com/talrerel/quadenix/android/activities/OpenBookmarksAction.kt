/*
 * Starts BookmarksActivity on invoke, with the reorder-to-front flag so an instance already in the
 * task comes forward instead of a new one being stacked.
 */
package com.talrerel.quadenix.android.activities

import android.content.Intent

/**
 * An action that opens the bookmarks activity.
 */
internal class OpenBookmarksAction(
    private val activity: BaseActivity,
) : () -> Unit {
    override fun invoke() {
        this.activity.startActivity(Intent(activity, BookmarksActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
    }
}
