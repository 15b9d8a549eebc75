package app.furniture.link;

import app.model.loader.ModelHelpers;
import app.scene4.Furniture2;
import app.scene4.Model3DObj;

/**
 * An exception indicating that there is not enough place for an accessory on its parent
 */
public final class AccessoryNoSpaceException extends FurnitureException {

    //region Constructors

    /**
     * Constructor for this type of exception
     * @param accessory The accessory that doesn't fit
     * @param furniture The parent furniture of the accessory
     */
    public AccessoryNoSpaceException(Model3DObj accessory, Furniture2 furniture) {
        // The accessory must not be null, since its name is read directly. A null parent gives
        // empty brackets instead.
        super(
            ModelHelpers.newBuilderFrom("Accessory : [" )
                .append( accessory.getName())
                .append( "] on parent : [" )
                .append( furniture != null ? furniture.getName() : "" )
                .append( "] don't have enough place" )
                .toString()
        );
    }

    //endregion

}
