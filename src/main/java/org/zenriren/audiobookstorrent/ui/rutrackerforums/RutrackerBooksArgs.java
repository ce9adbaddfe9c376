/*
 * Rebuilds the cookie argument of the rutrackerBooks screen from a Bundle and can write it back.
 * fromBundle is the only way to get an instance, since the constructor is private, so every object
 * holds a non-null cookie. toBundle, equals, hashCode and toString all read that one map entry.
 */
package org.zenriren.audiobookstorrent.ui.rutrackerforums;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of the rutrackerBooks destination, as Safe Args generates them.
 */
public class RutrackerBooksArgs implements NavArgs {
  /**
   * Keyed by argument name. It is a raw map, which is why the put calls carry the unchecked
   * suppression.
   */
  private final HashMap arguments = new HashMap();

  private RutrackerBooksArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static RutrackerBooksArgs fromBundle(@NonNull Bundle bundle) {
    RutrackerBooksArgs __result = new RutrackerBooksArgs();
    // Set before any read so that values the bundle unparcels resolve against the app's class
    // loader.
    bundle.setClassLoader(RutrackerBooksArgs.class.getClassLoader());
    if (bundle.containsKey("cookie")) {
      String cookie;
      cookie = bundle.getString("cookie");
      // A present key that holds null is rejected just like a missing key, which keeps getCookie
      // non-null.
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("cookie", cookie);
    } else {
      throw new IllegalArgumentException("Required argument \"cookie\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  public String getCookie() {
    return (String) arguments.get("cookie");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("cookie")) {
      String cookie = (String) arguments.get("cookie");
      __result.putString("cookie", cookie);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    RutrackerBooksArgs that = (RutrackerBooksArgs) object;
    if (arguments.containsKey("cookie") != that.arguments.containsKey("cookie")) {
      return false;
    }
    if (getCookie() != null ? !getCookie().equals(that.getCookie()) : that.getCookie() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With result starting at 1, a cookie of "a" (hash 97) gives 31 + 97 = 128.
    result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RutrackerBooksArgs{"
        + "cookie=" + getCookie()
        + "}";
  }
}
