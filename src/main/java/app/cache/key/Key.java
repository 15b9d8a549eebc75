package app.cache.key;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
  /**
   * UTF-8 so string ids turn into the same digest bytes on every device.
   */
  Charset CHARSET = Charset.forName("UTF-8");

  /** Adds all uniquely identifying information to the given digest. */
  void updateDigest(@NonNull MessageDigest messageDigest);

  @Override
  boolean equals(Object o);

  @Override
  int hashCode();
}
