/*
 * Carries the player destination's three arguments in a map keyed by name, converting them from
 * and to a Bundle. fromBundle is the only way to build an instance. It needs href as an int plus a
 * non-null title and cookie. If one is missing it throws IllegalArgumentException, reporting the
 * first problem in that order. toBundle writes the same keys back, and equals and hashCode compare
 * all three values.
 */
package org.zenriren.audiobookstorrent.ui.player;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of the player destination, as Safe Args generates them.
 */
public class PlayerArgs implements NavArgs {
  /**
   * Raw map from argument name to boxed value; fromBundle fills every key, so the getters' casts
   * always find one.
   */
  private final HashMap arguments = new HashMap();

  private PlayerArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PlayerArgs fromBundle(@NonNull Bundle bundle) {
    PlayerArgs __result = new PlayerArgs();
    bundle.setClassLoader(PlayerArgs.class.getClassLoader());
    // Presence is tested with containsKey, so a real href of 0 is accepted, while a missing href
    // throws instead of defaulting to getInt's 0.
    if (bundle.containsKey("href")) {
      int href;
      href = bundle.getInt("href");
      __result.arguments.put("href", href);
    } else {
      throw new IllegalArgumentException("Required argument \"href\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("title")) {
      String title;
      title = bundle.getString("title");
      // A key present with a null value is rejected like a missing one, keeping getTitle's
      // @NonNull promise.
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("title", title);
    } else {
      throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("cookie")) {
      String cookie;
      cookie = bundle.getString("cookie");
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("cookie", cookie);
    } else {
      throw new IllegalArgumentException("Required argument \"cookie\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public int getHref() {
    return (int) arguments.get("href");
  }

  @NonNull
  public String getTitle() {
    return (String) arguments.get("title");
  }

  @NonNull
  public String getCookie() {
    return (String) arguments.get("cookie");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Each key is written only when present; after fromBundle all three are, so the result carries
    // the same keys it was read from.
    if (arguments.containsKey("href")) {
      int href = (int) arguments.get("href");
      __result.putInt("href", href);
    }
    if (arguments.containsKey("title")) {
      String title = (String) arguments.get("title");
      __result.putString("title", title);
    }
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
    PlayerArgs that = (PlayerArgs) object;
    // Presence is compared before value, so an absent key never equals a present one.
    if (arguments.containsKey("href") != that.arguments.containsKey("href")) {
      return false;
    }
    if (getHref() != that.getHref()) {
      return false;
    }
    if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
      return false;
    }
    // Strings compare by content, not by reference.
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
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
    // e.g. href 5 gives 31 * 1 + 5 = 36; each string hash is then added after multiplying by 31.
    result = 31 * result + getHref();
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PlayerArgs{"
        + "href=" + getHref()
        + ", title=" + getTitle()
        + ", cookie=" + getCookie()
        + "}";
  }
}
