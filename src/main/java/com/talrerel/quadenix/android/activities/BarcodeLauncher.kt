/*
 * Builds a plain intent for BarcodeActivity from the held activity and starts it on invoke, with
 * no extras or flags.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Intent

internal class BarcodeLauncher(
    private val activity: Activity,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(this.activity, BarcodeActivity::class.java)
        this.activity.startActivity(intent)
    }
}
