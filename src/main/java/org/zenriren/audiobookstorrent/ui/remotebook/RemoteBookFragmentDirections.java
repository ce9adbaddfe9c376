/*
 * Offers the two navigation actions that start at remoteBookFragment: one carries a book's href,
 * cookie and title, and the other has no arguments. The argument-carrying action keeps its values
 * in a name-keyed map filled by a private constructor. On each getArguments call it turns them
 * into a new Bundle, using the keys RemoteBookFragmentArgs reads. The other action reuses
 * ActionOnlyNavDirections. Both give NavController an action id from the app's resources.
 */
package org.zenriren.audiobookstorrent.ui.remotebook;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import org.zenriren.audiobookstorrent.R;

/**
 * Static factories for the navigation actions that start at remoteBookFragment; never instantiated.
 */
public class RemoteBookFragmentDirections {
  private RemoteBookFragmentDirections() {
  }

  /**
   * Takes href, cookie, title in the order RemoteBookFragmentArgs lists them, and rejects a null
   * string at once rather than at navigation.
   */
  @NonNull
  public static ActionRemoteBookFragmentSelf actionRemoteBookFragmentSelf(int href,
      @NonNull String cookie, @NonNull String title) {
    return new ActionRemoteBookFragmentSelf(href, cookie, title);
  }

  @NonNull
  public static NavDirections actionRemoteBookFragmentToFirstFragment() {
    return new ActionOnlyNavDirections(R.id.action_remoteBookFragment_to_FirstFragment);
  }

  public static class ActionRemoteBookFragmentSelf implements NavDirections {
    /**
     * Holds all three keys from construction on, so the getters' casts always find a value.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionRemoteBookFragmentSelf(int href, @NonNull String cookie, @NonNull String title) {
      this.arguments.put("href", href);
      // The null checks run in the constructor, so a bad argument fails at the factory call, not
      // when the target reads its Bundle.
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cookie", cookie);
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("href")) {
        int href = (int) arguments.get("href");
        __outArguments.putInt("href", href);
      }
      if (arguments.containsKey("cookie")) {
        String cookie = (String) arguments.get("cookie");
        __outArguments.putString("cookie", cookie);
      }
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __outArguments.putString("title", title);
      }
      return __outArguments;
    }

    public int getHref() {
      return (int) arguments.get("href");
    }

    @NonNull
    public String getCookie() {
      return (String) arguments.get("cookie");
    }

    @NonNull
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @Override
    public int getActionId() {
      // The same action id for every instance, so equality rests on the three values.
      return R.id.action_remoteBookFragment_self;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionRemoteBookFragmentSelf that = (ActionRemoteBookFragmentSelf) object;
      // An absent key never equals a present one, since presence is checked before value.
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
      if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
        return false;
      }
      if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // e.g. href 3 gives 34 at the first step; cookie, title and the action id follow, each after
      // multiplying by 31.
      result = 31 * result + getHref();
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Lists the action id, then href, cookie and title.
      return "ActionRemoteBookFragmentSelf(actionId=" + getActionId() + "){"
          + "href=" + getHref()
          + ", cookie=" + getCookie()
          + ", title=" + getTitle()
          + "}";
    }
  }
}
