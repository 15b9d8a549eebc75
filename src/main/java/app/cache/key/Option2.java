package app.cache.key;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

public final class Option2<T> {

  @NonNull public final Updater<T> updater;
  @Nullable public final T defaultValue;
  /**
   * Filled lazily by Options.updateDigest. Volatile so other threads see the filled array; a race
   * only recomputes bytes equal to the ones already there.
   */
  @Nullable public volatile byte[] keyBytes;

  /**
   * Returns an empty option with the given id and a null default value.
   *
   * @param id The key that uniquely identifies this option
   */
  @NonNull
  public static <T> Option2<T> keyOnly(@NonNull String id) {
    return new Option2<>(id, null, EMPTY_UPDATER);
  }

  /**
   * Returns an option with the given key and default value.
   *
   * @param id The key that uniquely identifies this option
   * @param defaultValue The default value for this option
   */
  @NonNull
  public static <T> Option2<T> withDefault(@NonNull String id, @NonNull T defaultValue) {
    return new Option2<>(id, defaultValue, EMPTY_UPDATER);
  }

  /**
   * Raw type so one instance serves every T. It adds nothing, so options made by keyOnly or
   * withDefault never change a digest.
   */
  public static final Updater EMPTY_UPDATER =
          new Updater() {
            @Override
            public void update(@NonNull byte[] keyBytes, @NonNull Object value,
                    @NonNull MessageDigest messageDigest) {
              // Do nothing.
            }
          };

  public final String key;

  public Option2(@NonNull String key,
          @Nullable T defaultValue, @NonNull Updater<T> updater) {
    // TextUtils.isEmpty is also true for null, so null and "" are both rejected; equality and
    // hashing rely on the key alone.
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.key = key;
    this.defaultValue = defaultValue;
    this.updater = updater;
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }

  @Override
  public boolean equals(Object o) {
    // Only the key counts: two options with the same key but different defaults or updaters are
    // equal and replace each other in Options.
    if (o instanceof Option2) {
      Option2<?> other = (Option2<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  /** Updates a digest with the key bytes and the value of an option. */
  public interface Updater<T> {
    void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
  }
}
