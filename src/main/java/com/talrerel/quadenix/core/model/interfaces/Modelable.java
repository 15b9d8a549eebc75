package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.objects.server.Document;

import java.util.List;

/** A documentable whose 3D model files are attached to it. */
public interface Modelable extends Documentable {
    List<Document> models();
}
