package app.file;

import java.io.File;

import app.cache.resource.SimpleResource;

/**
 * Wraps a {@link File} as a resource.
 */
public final class FileLoadData extends SimpleResource<File> {
  /**
   * Holds the given file as is; whether it exists is not checked here.
   */
  public FileLoadData(File file) {
    super(file);
  }
}
