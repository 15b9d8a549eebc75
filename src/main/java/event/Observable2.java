/*
 * Declares a subscribable data source whose listeners receive each update through onUpdate.
 */
package event;

public interface Observable2<DataType> {

    void subscribe(Listener<DataType> listener);


    interface Listener<DataType> {

        void onUpdate(DataType data);
    }

}
