/*
 * Turns a Bundle into the three required searchFragment arguments (topicHref, topicTitle and
 * cookie) and back. fromBundle, the only caller of the private constructor, reads the keys in that
 * order and throws IllegalArgumentException at the first missing key or null string, so an
 * instance always has all three. The key names equal those that the topicsList and rutrackerBooks
 * search actions put into their Bundles. toBundle writes the same names, so its result can be fed
 * back into fromBundle.
 */
package org.zenriren.audiobookstorrent.ui.search;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of the searchFragment destination, as Safe Args generates them.
 */
public class SearchFragmentArgs implements NavArgs {
  /**
   * A name-to-value store read by all the getters; nothing changes it after fromBundle fills it.
   */
  private final HashMap arguments = new HashMap();

  private SearchFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SearchFragmentArgs fromBundle(@NonNull Bundle bundle) {
    SearchFragmentArgs __result = new SearchFragmentArgs();
    // Done before reading so that values the bundle unparcels are built with this app's class
    // loader.
    bundle.setClassLoader(SearchFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("topicHref")) {
      int topicHref;
      // No null test is possible for an int. If the key maps to a non-int value, getInt returns 0
      // rather than failing.
      topicHref = bundle.getInt("topicHref");
      __result.arguments.put("topicHref", topicHref);
    } else {
      // A bundle lacking topicHref fails here even if both strings are present, because keys are
      // checked in order.
      throw new IllegalArgumentException("Required argument \"topicHref\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("topicTitle")) {
      String topicTitle;
      topicTitle = bundle.getString("topicTitle");
      // A key that is present with a null value is rejected too, which is what backs the @NonNull
      // on getTopicTitle.
      if (topicTitle == null) {
        throw new IllegalArgumentException("Argument \"topicTitle\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("topicTitle", topicTitle);
    } else {
      throw new IllegalArgumentException("Required argument \"topicTitle\" is missing and does not have an android:defaultValue");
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

  public int getTopicHref() {
    // Unboxing never meets null, since fromBundle either stores topicHref or throws.
    return (int) arguments.get("topicHref");
  }

  @NonNull
  public String getTopicTitle() {
    return (String) arguments.get("topicTitle");
  }

  @NonNull
  public String getCookie() {
    return (String) arguments.get("cookie");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // True for every instance, so the output always holds all three keys.
    if (arguments.containsKey("topicHref")) {
      int topicHref = (int) arguments.get("topicHref");
      __result.putInt("topicHref", topicHref);
    }
    if (arguments.containsKey("topicTitle")) {
      String topicTitle = (String) arguments.get("topicTitle");
      __result.putString("topicTitle", topicTitle);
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
    SearchFragmentArgs that = (SearchFragmentArgs) object;
    if (arguments.containsKey("topicHref") != that.arguments.containsKey("topicHref")) {
      return false;
    }
    if (getTopicHref() != that.getTopicHref()) {
      return false;
    }
    if (arguments.containsKey("topicTitle") != that.arguments.containsKey("topicTitle")) {
      return false;
    }
    if (getTopicTitle() != null ? !getTopicTitle().equals(that.getTopicTitle()) : that.getTopicTitle() != null) {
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
    // topicHref 2, title "a" and cookie "b" give 1, then 33, then 1120, then 34818. Equal objects
    // get equal hashes, since equals compares the same three values.
    result = 31 * result + getTopicHref();
    result = 31 * result + (getTopicTitle() != null ? getTopicTitle().hashCode() : 0);
    result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "SearchFragmentArgs{"
        + "topicHref=" + getTopicHref()
        + ", topicTitle=" + getTopicTitle()
        + ", cookie=" + getCookie()
        + "}";
  }
}
