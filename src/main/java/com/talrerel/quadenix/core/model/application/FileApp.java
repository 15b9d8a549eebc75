package com.talrerel.quadenix.core.model.application;

import com.talrerel.quadenix.core.model.enums.application.DirectoryType;
import com.talrerel.quadenix.core.model.objects.server.Document;

import java.io.FileNotFoundException;
import java.util.List;

/** The application's file system, as the model uses it: paths are absolute and given as strings. */
public interface FileApp {
    /** False where documents are already local and need no download. */
    boolean needsRealDownload();

    String directoryFor(DirectoryType directoryType);

    String fileFor(DirectoryType directoryType, String andFileName);

    String file(String directory, String fileName);

    /** The local file of a document, downloaded first when asked and needed; null if unavailable. */
    String file(Document document, boolean download);

    String file(Document document);

    String fileNoDownload(Document document);

    /** The local path of a document when it is on the device, else its URL. */
    String filePathOrUrl(Document document);

    String fileIfExist(String path);

    List<String> listFiles(String directory, String extension);

    String updateUniqueFile(String previousFile, String newFileSource, String newFileTargetAsString);

    void writeStringToFile(String file, String content) throws java.io.IOException;

    String copyFile(String input, String output);

    FileStream createFileStream(String path) throws FileNotFoundException;

    void createZip(String directory, String outputFile);

    void delete(String file);

    void deleteIfExist(String filePath);

    void download(Long documentId, String url, String absoluteFilePath);

    Document documentForId(long documentId);

    void clearFileCache();
}
