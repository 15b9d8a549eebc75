/*
 * Declares a cache key that can also transform a resource into one sized for the given output
 * width and height.
 */
package app.cache.key;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

public interface Transformation2<T> extends Key {

  @NonNull
  Resource<T> transform(@NonNull Context context,
          @NonNull Resource<T> resource, int outWidth, int outHeight);
}
