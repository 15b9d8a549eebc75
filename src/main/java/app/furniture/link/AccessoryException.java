package app.furniture.link;

import app.model.loader.ModelHelpers;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;

/**
 * An exception raised for an accessory on a parent furniture
 */
public final class AccessoryException extends FurnitureException {

    //region Constructors

    /**
     * Constructor for this type of exception
     * @param accessory The accessory concerned
     * @param furniture The parent furniture of the accessory
     * @param message The text appended to the message
     */
    public AccessoryException( Model3DObj accessory, Furniture2 furniture, String message) {
        // A null accessory or parent gives an empty name inside the brackets, so the message keeps
        // its shape. The given text follows the closing bracket with no separator.
        super(
            ModelHelpers.newBuilderFrom("Accessory : [" )
                .append( accessory != null ? accessory.getName() : "" )
                .append( "] on parent : [" )
                .append( furniture != null ? furniture.getName() : "" )
                .append( "]" )
                .append(message)
                .toString()
        );
    }

    //endregion

}
