package app.hierarchy;

import collection.InnerArray;
import scene.node.Node2;

/** A group of materials of a model: its children each give the render element of a node. */
public interface Parent {
    Iterable<? extends Child> getChildren();

    /** One material of the group. */
    interface Child {
        /** The render element that draws the node nodeId with this material. */
        Node2.Element2 createRenderer(String nodeId);

        /** The names of the nodes this material applies to. */
        InnerArray<String> getNames();
    }
}
