/*
 * Passes a File model through as its own data for Glide: buildLoadData wraps the same File in a
 * FileLoadData, ignoring size and options, and handles accepts every File.
 */
package app.file;

import androidx.annotation.NonNull;

import java.io.File;

import app.cache.key.Options;
import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.model.ModelLoader.LoadData;

/**
 * Hands a {@link File} model back unchanged, wrapped as a resource.
 */
public final class FileModelLoader implements ModelLoader<File, File> {

  @Override
  public LoadData<File> buildLoadData(@NonNull File model, int width, int height,
      @NonNull Options options) {
    return new FileLoadData(model);
  }

  @Override
  public boolean handles(@NonNull File model, @NonNull Options options) {
    return true;
  }
}
