/*
 * Reads the preferences store from DataLayerRegistry on every invocation; nothing is cached here.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import app.data.row.DataLayerRegistry
import kotlin.jvm.internal.Lambda

internal object FetchCurrentData : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? = DataLayerRegistry.preferencesData.getStore()
}
