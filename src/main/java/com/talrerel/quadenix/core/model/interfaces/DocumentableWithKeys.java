package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.objects.server.Document;

import java.util.List;

/** A documentable that keeps one document for each of its file types (keys). */
public interface DocumentableWithKeys extends Documentable {
    List<String> documentKeys();

    void setDocument(String key, Document document);
}
