/*
 * Reads the three required arguments of the topicsList screen (href, cookie and section) out of a
 * Bundle and can write them back. fromBundle checks the keys in that order and throws on the first
 * one that is missing or, for the two strings, null. It is the only place the private constructor
 * is called, so every instance carries all three values. toBundle mirrors fromBundle, so
 * fromBundle(toBundle()) yields an equal object.
 */
package org.zenriren.audiobookstorrent.ui.rutrackertopics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of the topicsList destination, as Safe Args generates them.
 */
public class TopicsListArgs implements NavArgs {
  /**
   * Maps each argument name to a boxed Integer or a String.
   */
  private final HashMap arguments = new HashMap();

  private TopicsListArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static TopicsListArgs fromBundle(@NonNull Bundle bundle) {
    TopicsListArgs __result = new TopicsListArgs();
    // Setting the loader first lets the bundle unparcel its contents with the app's classes rather
    // than the framework's.
    bundle.setClassLoader(TopicsListArgs.class.getClassLoader());
    if (bundle.containsKey("href")) {
      int href;
      // href has no null check, since an int cannot be null. If the key holds some other type,
      // getInt falls back to 0 instead of throwing.
      href = bundle.getInt("href");
      __result.arguments.put("href", href);
    } else {
      // For example, a bundle with only cookie and section fails here, before cookie is even
      // looked at.
      throw new IllegalArgumentException("Required argument \"href\" is missing and does not have an android:defaultValue");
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
    if (bundle.containsKey("section")) {
      String section;
      section = bundle.getString("section");
      // An explicitly stored null section counts as an error, the same as an absent key.
      if (section == null) {
        throw new IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("section", section);
    } else {
      throw new IllegalArgumentException("Required argument \"section\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public int getHref() {
    // Unboxing cannot hit null, because fromBundle always stores href.
    return (int) arguments.get("href");
  }

  @NonNull
  public String getCookie() {
    return (String) arguments.get("cookie");
  }

  @NonNull
  public String getSection() {
    return (String) arguments.get("section");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("href")) {
      int href = (int) arguments.get("href");
      __result.putInt("href", href);
    }
    if (arguments.containsKey("cookie")) {
      String cookie = (String) arguments.get("cookie");
      __result.putString("cookie", cookie);
    }
    if (arguments.containsKey("section")) {
      String section = (String) arguments.get("section");
      __result.putString("section", section);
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
    TopicsListArgs that = (TopicsListArgs) object;
    if (arguments.containsKey("href") != that.arguments.containsKey("href")) {
      return false;
    }
    if (getHref() != that.getHref()) {
      return false;
    }
    if (arguments.containsKey("cookie") != that.arguments.containsKey("cookie")) {
      return false;
    }
    if (getCookie() != null ? !getCookie().equals(that.getCookie()) : that.getCookie() != null) {
      return false;
    }
    if (arguments.containsKey("section") != that.arguments.containsKey("section")) {
      return false;
    }
    if (getSection() != null ? !getSection().equals(that.getSection()) : that.getSection() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With href 2, cookie "a" and section "b", the fold goes 1, 33, 1120, 34818.
    result = 31 * result + getHref();
    result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
    result = 31 * result + (getSection() != null ? getSection().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TopicsListArgs{"
        + "href=" + getHref()
        + ", cookie=" + getCookie()
        + ", section=" + getSection()
        + "}";
  }
}
