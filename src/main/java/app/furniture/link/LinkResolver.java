package app.furniture.link;

import anchor.Anchor2;
import app.iterable.IterableOps;
import app.iterable.MappedIterable;
import app.scene4.Furniture2;
import app.scene6.SceneNode;
import collection.InnerArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the message for a failed link. Which search runs depends on whether a positive furniture
 * id is given.
 */
public final class LinkResolver extends FurnitureException
{

    //region Constructors

    /**
     * Provides a descriptive error message based on the
     * global hierarchy of a furniture and where the link
     * was broken.
     * @param furnitureId The id of the furniture being tested
     * @param srcId The id of the female anchor
     * @param destinations The male anchors that were attempted
     * @param node The furniture being tested
     */
    public LinkResolver(
        long furnitureId,
        final String srcId,
        List<Anchor2> destinations,
        Furniture2 node
    ) {
        // A furniture id of zero or below counts as absent. The message is then built by searching
        // the hierarchy for a furniture holding the anchor.
        super(
            linkFailureMessage(
                furnitureId,
                srcId,
                destinations,
                node
            )
        );
    }

    //endregion

    //region Construction Helper

    @SuppressWarnings("StringConcatenationMissingWhitespace")
    private static String linkFailureMessage(
        long furnitureId,
        final String srcId,
        List<Anchor2> destinations,
        Furniture2 node
    ) {

        // Look up the furniture by id
        if( furnitureId > 0 ) {

            // Walk the tree until a node of the furniture with the given id is found
            final SceneNode.DepthFirstIterator iterator = new SceneNode.DepthFirstIterator( node.treeNode );

            // Walks the tree from the given furniture's node until it reaches a node whose
            // furniture has the id. This stays null if the walk runs out first.
            SceneNode second;

            do {
                if( !iterator.hasNext() ) {
                    second = null;
                    break;
                }
                second = (SceneNode) iterator.next();
            } while( !hasFurnitureId( furnitureId, second ) );

            // Get the furniture of that node
            final Furniture2 last = second != null ? second.context : null;

            String value;
            // If last is null, no furniture has the given id
            if( last == null ) {

                // Return the furniture details
                value = "No furniture with id \"" + furnitureId + "\" found for given base : " + node.furnitureId;
            }

            // The furniture exists
            else {

                // Let's get the female anchor
                final Anchor2 dest =
                    (Anchor2) IterableOps.firstMatch(
                        anchor -> isSameAnchorLabel( srcId, (Anchor2) anchor ),
                        last.anchors.femaleAnchors
                    );

                // No female anchor with that id
                if( dest == null ) {

                    // Return the failure message
                    value = "No female anchor found with id \"" + srcId + "\" found on furniture " + last.furnitureId;
                }

                //Can't find a link between the anchors
                else {

                    // Return the furniture details
                    value = "No link found between males anchors " + destinations + " and the female one : " + dest;
                }
            }

            // Return the value
            return value;
        }

        // Let's track the furniture for the given anchor in question
        else {

            // Maps each visited furniture id to its anchor labels. This map is printed when no
            // furniture holds the anchor. A furniture visited twice keeps only its last entry.
            final Map<Long, MappedIterable> hierarchy = new HashMap<>();

            // Search the hierarchy for a furniture holding the anchor, recording
            // the anchor labels of every furniture visited
            final SceneNode target =
                (SceneNode) IterableOps.firstMatch(
                    candidate -> registerFurniture( hierarchy, srcId, (SceneNode) candidate ),
                    node.treeNode
                );

            // Declare the result
            String value;

            // If null, then no furniture holds the anchor
            if( target == null ) {

                // Return the furniture details
                value = "No female anchor found with id \"" + srcId + "\" found in furnitures: " + (hierarchy );
            } else {

                // The target matched because it holds an anchor named srcId, and this lookup uses
                // the same case-insensitive comparison, so dest is expected to be found.
                final Furniture2 failed = target.context;

                // Find the female target for the given anchor
                final Anchor2 dest =
                    (Anchor2) IterableOps.firstMatch(
                        anchor -> isSameAnchorKey( srcId, (Anchor2) anchor ),
                        failed.anchors.femaleAnchors
                    );

                // We have located the furniture
                value = "No link found between males anchors "
                          + destinations
                          + " and the female one : "
                          + dest
                          + " on valid furniture : "
                          + failed.furnitureId;
            }

            // Return the furniture details
            return value;
        }
    }

    /**
     * Records the anchor labels of the node's furniture and checks if it has the given anchor id
     * @param hierarchy The hierarchy with furniture ids and anchor labels
     * @param id The id to check for
     * @param node The node that belongs to a furniture
     * @return True if the id exists
     */
    private static boolean registerFurniture(
        Map<Long, MappedIterable> hierarchy,
        String id,
        SceneNode node
    ) {

        // Get the furniture from the node
        final Furniture2 furniture = node.context;

        // Get the anchors
        final InnerArray<Anchor2> anchors = furniture.anchors.femaleAnchors;

        // Record the anchor labels
        hierarchy.put( furniture.furnitureId, new MappedIterable( anchors, FurnitureFunction.LABEL ) );

        // Get the anchor
        final Anchor2 dest =
            (Anchor2) IterableOps.firstMatch(
                anchor -> isSameAnchorLabel( id, (Anchor2) anchor ),
                anchors
            );

        // Check if the anchor was found
        final boolean empty = dest == null;

        // Return the result
        return !empty;
    }

    /**
     * Checks if an anchor has the given id, ignoring case
     * @param id1 The id
     * @param anchor A possible matching anchor
     * @return True if the anchor has the id
     */
    public static boolean isSameAnchorLabel( String id1, Anchor2 anchor ) {
        // A null name throws, while a null id only gives false.
        return anchor.name.equalsIgnoreCase( id1 );
    }

    /**
     * Checks if an anchor has the given id, ignoring case
     * @param id1 The id of the female anchor
     * @param second A possible matching anchor
     * @return True if the anchor has the id
     */
    public static boolean isSameAnchorKey( String id1, Anchor2 second ) {
        // Same comparison as isSameAnchorLabel, ignoring case.
        return second.name.equalsIgnoreCase( id1 );
    }

    /**
     * Detects if a node belongs to the furniture with the given id
     * @param furnitureId The id to check
     * @param node The node to check
     * @return True if it is equal
     */
    private static boolean hasFurnitureId( final long furnitureId, final SceneNode node ) {
        // Every node reached must have a furniture context, or this throws.
        return node.context.furnitureId == furnitureId;
    }

    //endregion

}
