/*
 * Declares a Command subclass over a DataLayerRegistry that adds no members.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry

class PartDataAccess(instance: DataLayerRegistry) : Command(instance)
