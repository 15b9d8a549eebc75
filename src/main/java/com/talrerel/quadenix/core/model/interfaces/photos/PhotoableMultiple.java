package com.talrerel.quadenix.core.model.interfaces.photos;

import com.talrerel.quadenix.core.model.interfaces.Documentable;
import com.talrerel.quadenix.core.model.objects.server.Photo;

import java.util.List;

/** A documentable with several photos; documents are added to the returned list. */
public interface PhotoableMultiple extends Documentable {
    List<Photo> photos();
}
