package app.cache.key;

import android.content.Context;

import androidx.annotation.NonNull;

import resource.CloseableRef;

/**
 * Being a Key, a transformation must digest everything that changes its output.
 */
public interface Transformation2<T> extends Key {

  @NonNull
  CloseableRef<T> transform(@NonNull Context context,
          @NonNull CloseableRef<T> resource, int outWidth, int outHeight);
}
