/*
 * Recovers the sect, title and cookie arguments of the subForums screen from a Bundle and writes
 * them back out. fromBundle checks the keys in that order and throws IllegalArgumentException on
 * the first that is missing or, for the strings, null. As the only caller of the private
 * constructor, it guarantees that every instance holds all three. These are the same keys the
 * rutrackerBooks subForums action puts, so its Bundle passes every check.
 */
package org.zenriren.audiobookstorrent.ui.subforums;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of the subForums destination, as Safe Args generates them.
 */
public class SubForumsArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private SubForumsArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static SubForumsArgs fromBundle(@NonNull Bundle bundle) {
    SubForumsArgs __result = new SubForumsArgs();
    // Needed before any read so that unparcelled values load through this app's class loader.
    bundle.setClassLoader(SubForumsArgs.class.getClassLoader());
    if (bundle.containsKey("sect")) {
      int sect;
      // sect has no null case. A value of another type under this key makes getInt return 0.
      sect = bundle.getInt("sect");
      __result.arguments.put("sect", sect);
    } else {
      throw new IllegalArgumentException("Required argument \"sect\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("title")) {
      String title;
      title = bundle.getString("title");
      // Null is refused here so that getTitle can promise a non-null result.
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

  public int getSect() {
    // Always backed by an entry, since fromBundle either stores sect or throws.
    return (int) arguments.get("sect");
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
    // Every key exists by construction, so the Bundle always gets sect, title and cookie.
    if (arguments.containsKey("sect")) {
      int sect = (int) arguments.get("sect");
      __result.putInt("sect", sect);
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
    SubForumsArgs that = (SubForumsArgs) object;
    if (arguments.containsKey("sect") != that.arguments.containsKey("sect")) {
      return false;
    }
    // Compared as ints after unboxing; both sides always hold a value.
    if (getSect() != that.getSect()) {
      return false;
    }
    if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
      return false;
    }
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
    // With sect 2, title "a" (97) and cookie "b" (98): 1, then 33, then 1120, then 34818, built
    // from the same inputs that equals checks.
    result = 31 * result + getSect();
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints all three values in key order.
    return "SubForumsArgs{"
        + "sect=" + getSect()
        + ", title=" + getTitle()
        + ", cookie=" + getCookie()
        + "}";
  }
}
