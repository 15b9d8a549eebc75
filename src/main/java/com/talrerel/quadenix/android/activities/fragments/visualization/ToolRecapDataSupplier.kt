package com.talrerel.quadenix.android.activities.fragments.visualization

import app.deeplink.ShareLinkFactory
import kotlin.jvm.internal.Lambda

private class ToolRecapDataSupplier(private val target: ToolRecap.RecapViewHolder) : Lambda<Any?>(0),
                                                                                      Function0<Any?> {
    /**
     * The main form the holder's context shares with, read when invoked.
     */
    override fun invoke(): Any? = ShareLinkFactory.mainFormType(target.context)
}
