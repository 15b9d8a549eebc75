package scene;

import anchor.AnchorList;
import app.configurator.ResolutionContext;

/**
 * What a model's scene file (".anchor" JSON) holds: its anchors, and the points of interest and
 * configuration nodes read from "poi". anchors stays null when the file has no "anchor" object.
 */
public final class SceneData {
    public AnchorList anchors;
    public ResolutionContext context;
}
