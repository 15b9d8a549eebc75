package com.talrerel.quadenix.core.model.interfaces;

import com.talrerel.quadenix.core.model.objects.server.Document;

import java.util.List;

/** An item that can be shown in augmented reality on the web. */
public interface WebArable {
    List<Document> webArFiles();
}
