/*
 * Command bound to the data layer registry, with no members of its own.
 */
package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry

class ShadeDataStub(delegate: DataLayerRegistry) : Command(delegate)
