package com.talrerel.quadenix.core.model.application;

import java.io.Closeable;

/** A text file written by appending, such as a script report. */
public interface FileStream extends Closeable {
    FileStream append(String text);
}
