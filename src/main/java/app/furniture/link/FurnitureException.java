package app.furniture.link;

/**
 * A base class for generating Exceptions to link a Furniture in a hierarchy
 */
public abstract class FurnitureException extends Exception {

    //region Constructors

    /**
     * Constructor for FurnitureException
     * @param message The message of the exception
     */
    public FurnitureException( String message ) { super(message); }

    //endregion

}
