package com.talrerel.quadenix.android.activities.fragments.visualization

import app.deeplink.ShareLinkFactory
import kotlin.jvm.internal.Lambda

private class ToolRecapDataSupplier(private val target: ToolRecap.RecapViewHolder) : Lambda<Any?>(0),
                                                                                      Function0<Any?> {
    /**
     * Builds the share link from whatever item the holder has when invoked.
     */
    override fun invoke(): Any? = ShareLinkFactory.createLink(target.item)
}
