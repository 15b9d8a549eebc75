package app.furniture.link;

/**
 * An error indicating that a scene does not reference
 * a given object
 */
public final class UnreferencedObjectException extends FurnitureException {
    
    //region Constructor

    /**
     * Constructor for the exception
     * @param objectId The id of the object
     */
    public UnreferencedObjectException(String objectId) {
        // A null id appears in the message as the text "null".
        super(
            "Unreferenced object : "
                + objectId
        );
    }

    //endregion

}
