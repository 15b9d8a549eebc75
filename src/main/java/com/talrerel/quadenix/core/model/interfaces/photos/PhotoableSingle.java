/*
 * Gives a documentable a single photo slot, read through photo() and replaced through setPhoto().
 */
package com.talrerel.quadenix.core.model.interfaces.photos;

import com.talrerel.quadenix.core.model.interfaces.Documentable;
import com.talrerel.quadenix.core.model.objects.server.Photo;

/** A documentable with one photo. */
public interface PhotoableSingle extends Documentable {
    Photo photo();

    void setPhoto(Photo photo);
}
