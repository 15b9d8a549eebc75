package com.talrerel.quadenix.core.model.objects.server;

import com.talrerel.quadenix.core.model.enums.documents.FileType;
import com.talrerel.quadenix.core.model.objects.runtime.AbstractDocument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A file the server attaches to an item (photo, model, video...), as the documents table keeps it:
 * fileType and fileableType are the server values of FileType and FileableType.
 */
public final class Document implements Serializable, Comparable<Document>, AbstractDocument {
    private final long dbId;
    private final long serverId;
    private final String url;
    private final long size;
    private final int position;
    private final long modifiedDate;
    private final String fileType;
    private final long fileableId;
    private final String fileableType;
    private final String directory;
    private final boolean downloaded;

    public Document(final long dbId, final long serverId, final String url, final long size, final int position,
                    final long modifiedDate, final String fileType, final long fileableId, final String fileableType,
                    final String directory, final boolean downloaded) {
        this.dbId = dbId;
        this.serverId = serverId;
        this.url = url;
        this.size = size;
        this.position = position;
        this.modifiedDate = modifiedDate;
        this.fileType = fileType;
        this.fileableId = fileableId;
        this.fileableType = fileableType;
        this.directory = directory;
        this.downloaded = downloaded;
    }

    /** The documents of the given file type, in the list's order. */
    public static List<Document> documentsFor(final List<Document> documents, final String fileType) {
        final List<Document> result = new ArrayList<>();
        for (final Document document : documents) {
            if (fileType == null || fileType.equals(document.fileType)) {
                result.add(document);
            }
        }
        return result;
    }

    /**
     * Compressed (Draco or i3db) files exist for the model files alone, and only where the
     * version enables them.
     */
    public static boolean useCompressedFile(final Boolean enableI3dbVersion, final String fileType,
                                            final String fileableType) {
        return Boolean.TRUE.equals(enableI3dbVersion) && fileType != null && FileType.isModelFileType(fileType)
                && fileableType != null;
    }

    /**
     * The one document to use among several of a type: the last modified one (the first of equals);
     * null when there is none.
     */
    public static <T extends AbstractDocument> T chooseUniqueDocument(final List<T> documents) {
        T chosen = null;
        if (documents != null) {
            for (final T document : documents) {
                if (chosen == null || document.modifiedDate() > chosen.modifiedDate()) {
                    chosen = document;
                }
            }
        }
        return chosen;
    }

    /** The same document at another url. */
    public Document copyWithUrl(final String newUrl) {
        return new Document(dbId, serverId, newUrl, size, position, modifiedDate, fileType, fileableId, fileableType,
                directory, downloaded);
    }

    public long dbId() { return dbId; }

    @Override
    public long serverId() { return serverId; }

    @Override
    public String url() { return url; }

    public long size() { return size; }

    public int position() { return position; }

    @Override
    public long modifiedDate() { return modifiedDate; }

    public String fileType() { return fileType; }

    public long fileableId() { return fileableId; }

    public String fileableType() { return fileableType; }

    public String directory() { return directory; }

    public boolean isDownloaded() { return downloaded; }

    /** By position, then by database id. */
    @Override
    public int compareTo(final Document other) {
        final int compare = Integer.compare(position, other.position);
        return compare != 0 ? compare : Long.compare(dbId, other.dbId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Document)) {
            return false;
        }
        final Document other = (Document) o;
        return dbId == other.dbId && position == other.position
                && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        return 31 * Long.hashCode(dbId) + (url == null ? 0 : url.hashCode());
    }

    @Override
    public String toString() {
        return "Document{" + dbId + ", " + fileType + ", " + fileableType + " " + fileableId + ", " + url + "}";
    }
}
