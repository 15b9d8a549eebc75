/*
 * A Command bound to a DataLayerRegistry, with no members of its own.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry

class AssemblyThemeLinkData(instance: DataLayerRegistry) : Command(instance)
