/*
 * Declares three operations: reset, addListener taking a Material2, and setLabel.
 */
package scene.node;

import model.Material2;

public interface Observer {

    void reset();

    void addListener(final Material2 material);

    void setLabel(final String object);

}
