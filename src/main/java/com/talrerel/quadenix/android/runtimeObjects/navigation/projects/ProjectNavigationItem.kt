/*
 * Describes one project entry on a fragment navigation stack: a display mode plus an optional
 * project id. Items are compared and hashed by those two values and written to and read from a
 * Parcel. The project name is looked up from the data layer only when first read.
 */
package com.talrerel.quadenix.android.runtimeObjects.navigation.projects

import android.os.Parcel
import android.os.Parcelable
import app.data.row.DataLayerRegistry
import app.navigation.stack.FragmentStack
import util.AppUtils

class ProjectNavigationItem(
    val displayMode: DisplayMode,
    val projectId: Long? = null,
) : FragmentStack.StackItem,
    Parcelable {
    /**
     * Stays null when there is no project id, and becomes an empty string when the lookup finds no
     * project or no name.
     */
    val projectName: String? by lazy {
        projectId?.let { DataLayerRegistry.projectData.loadProject(projectId)?.name() ?: "" }
    }

    enum class DisplayMode {
        PROJECT_LIST, SEARCH_RESULT, SINGLE_PROJECT,
    }

    override fun equals(other: Any?): Boolean {
        // The lazy projectName is left out, so comparing two items never triggers a lookup.
        return other != null && other is ProjectNavigationItem && AppUtils.equalsNullable(displayMode, other.displayMode) && AppUtils.equalsNullable(projectId, other.projectId)
    }

    override fun hashCode(): Int {
        return AppUtils.combineHash(AppUtils.combineHash(0, displayMode), projectId)
    }

    override fun describeContents(): Int = 0

    override val isHomeItem: Boolean get() = false

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(displayMode.name)
        // A 0 or 1 presence marker goes before the id so createFromParcel can restore null.
        // Reading must follow the same order as writing.
        if (projectId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(projectId)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProjectNavigationItem> {
        override fun createFromParcel(parcel: Parcel): ProjectNavigationItem {
            return ProjectNavigationItem(
                DisplayMode.valueOf(parcel.readString()!!),
                parcel.readInt().takeUnless { it == 0 }?.let { parcel.readLong() },
            )
        }

        override fun newArray(size: Int): Array<ProjectNavigationItem?> {
            return arrayOfNulls(size)
        }
    }
}
