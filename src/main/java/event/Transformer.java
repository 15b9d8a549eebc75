/*
 * Declares a function that maps a value to a new value of the same type.
 */
package event;

public interface Transformer<DataType> {

    DataType transform(DataType data);

}
