package app.furniture.link;

import app.model.loader.ModelHelpers;
import app.scene4.Furniture2;

/**
 * An exception indicating that there is not enough place for a furniture
 */
public final class FurnitureNoSpaceException extends FurnitureException {

    //region Constructors

    /**
     * Constructor for this type of exception
     * @param furniture The furniture that doesn't fit
     */
    public FurnitureNoSpaceException( Furniture2 furniture ) {
        // A null furniture still yields a message, with empty brackets where the name would be.
        super(
            ModelHelpers.newBuilderFrom("Furniture : [" )
                .append( furniture != null ? furniture.getName() : "" )
                .append( "] don't have enough place" )
                .toString()
        );
    }

    //endregion

}
