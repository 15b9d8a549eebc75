/*
 * A Command bound to a DataLayerRegistry, adding no members of its own.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry

class OptionDataAccess(instance: DataLayerRegistry) : Command(instance)
