package app.accessories

import app.data.row.Command
import app.data.row.DataLayerRegistry

/**
 * A [Command] for price configuration links.
 */
public class PriceConfigurationLinkData(dl: DataLayerRegistry) : Command(dl) {

}
