package com.talrerel.quadenix.core.model.interfaces;

import app.util.Pair2;

/** An item the server attaches documents to (photos, models, videos...). */
public interface Documentable {
    boolean areDocumentsFilled();

    void setDocumentsFilled();

    /** The fileable type and id the documents of this item are listed under. */
    Pair2<String, Long> getFileableInfo();
}
