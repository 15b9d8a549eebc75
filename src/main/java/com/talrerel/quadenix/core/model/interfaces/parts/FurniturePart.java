package com.talrerel.quadenix.core.model.interfaces.parts;

import com.talrerel.quadenix.core.model.enums.enums_3d.ConfigurationPartType;
import com.talrerel.quadenix.core.model.interfaces.Modelable;
import com.talrerel.quadenix.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.quadenix.core.model.objects.runtime.Configuration;
import com.talrerel.quadenix.core.model.objects.server.BaseTarget;
import com.talrerel.quadenix.core.model.objects.server.Document;
import com.talrerel.quadenix.core.model.objects.server.Zone;

import java.util.Collection;
import java.util.List;

/** A part (accessory or shade) a furniture is configured with, where it sits and what it shows. */
public interface FurniturePart extends Modelable, PhotoableSingle, Comparable<FurniturePart> {
    long id();

    long catalogId();

    ConfigurationPartType partType();

    /** Where the part sits in its configuration. */
    PartInstance relationship();

    /** The target (location or zone) the part sits on, in its parent. */
    <TARGET extends BaseTarget> TARGET parentTarget();

    /** Ties the part to a configuration; null unties it. */
    void linkTo(Configuration configuration);

    List<Document> models(String language);

    List<String> categories();

    String subtitle();

    String description();

    String nameWithCategories();

    /** The zones of the part other shades go on. */
    Collection<Zone> zones();
}
