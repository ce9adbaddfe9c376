/*
 * Builds the two navigation actions that lead away from the subForums destination, each carrying
 * the arguments its target screen needs. A static factory only forwards its arguments; the private
 * constructor of each action class rejects a null string with IllegalArgumentException and stores
 * every argument by name in a private map. Navigation code reads getActionId to pick the
 * destination and getArguments to receive a Bundle built from that map under the same keys.
 * equals, hashCode and toString are all computed from the stored arguments plus the action id, so
 * two actions with equal arguments compare and hash alike.
 */
package org.zenriren.audiobookstorrent.ui.subforums;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import org.zenriren.audiobookstorrent.R;

/**
 * Static factories for the navigation actions that start at subForums; never instantiated.
 */
public class SubForumsDirections {
  private SubForumsDirections() {
  }

  /**
   * Returns a new action on each call; a null cookie or section is rejected by the constructor,
   * not here.
   */
  @NonNull
  public static ActionSubForumsToTopicsList actionSubForumsToTopicsList(int href,
      @NonNull String cookie, @NonNull String section) {
    return new ActionSubForumsToTopicsList(href, cookie, section);
  }

  /**
   * The argument order here is topicHref, topicTitle, cookie, while the topics-list factory takes
   * cookie second; callers must match each factory's own order.
   */
  @NonNull
  public static ActionSubForumsToSearchFragment actionSubForumsToSearchFragment(int topicHref,
      @NonNull String topicTitle, @NonNull String cookie) {
    return new ActionSubForumsToSearchFragment(topicHref, topicTitle, cookie);
  }

  public static class ActionSubForumsToTopicsList implements NavDirections {
    /**
     * Keys here are the same names later used in the Bundle; the map is raw, so every read casts
     * back to int or String.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionSubForumsToTopicsList(int href, @NonNull String cookie, @NonNull String section) {
      this.arguments.put("href", href);
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cookie", cookie);
      if (section == null) {
        throw new IllegalArgumentException("Argument \"section\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("section", section);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A key is copied only if present, but the constructor puts all three, so the Bundle always
      // holds href as an int and cookie and section as strings.
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("href")) {
        // Unboxes the stored Integer; the containsKey check keeps this cast from meeting a missing
        // key.
        int href = (int) arguments.get("href");
        __outArguments.putInt("href", href);
      }
      if (arguments.containsKey("cookie")) {
        String cookie = (String) arguments.get("cookie");
        __outArguments.putString("cookie", cookie);
      }
      if (arguments.containsKey("section")) {
        String section = (String) arguments.get("section");
        __outArguments.putString("section", section);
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
    public String getSection() {
      return (String) arguments.get("section");
    }

    @Override
    public int getActionId() {
      // Resource id of the action in the navigation graph; the destination comes from it, the
      // arguments from getArguments.
      return R.id.action_subForums_to_topicsList;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSubForumsToTopicsList that = (ActionSubForumsToTopicsList) object;
      // For each argument, presence is compared before value, and the action id last; href values
      // are compared as unboxed ints.
      if (arguments.containsKey("href") != that.arguments.containsKey("href")) {
        return false;
      }
      if (getHref() != that.getHref()) {
        return false;
      }
      if (arguments.containsKey("cookie") != that.arguments.containsKey("cookie")) {
        return false;
      }
      // Strings are compared by content, with a branch that also treats two nulls as equal.
      if (getCookie() != null ? !getCookie().equals(that.getCookie()) : that.getCookie() != null) {
        return false;
      }
      if (arguments.containsKey("section") != that.arguments.containsKey("section")) {
        return false;
      }
      if (getSection() != null ? !getSection().equals(that.getSection()) : that.getSection() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Folds href, cookie, section and action id in the same order equals checks them, with
      // multiplier 31; e.g. href 5, both strings null and id 0 give ((1·31+5)·31)·31·31 = 1072476.
      int result = 1;
      result = 31 * result + getHref();
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + (getSection() != null ? getSection().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Shows the action id, then every argument with its value.
      return "ActionSubForumsToTopicsList(actionId=" + getActionId() + "){"
          + "href=" + getHref()
          + ", cookie=" + getCookie()
          + ", section=" + getSection()
          + "}";
    }
  }

  /**
   * Same shape as the topics-list action, holding topicHref, topicTitle and cookie and bound to
   * the search destination's action id.
   */
  public static class ActionSubForumsToSearchFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionSubForumsToSearchFragment(int topicHref, @NonNull String topicTitle,
        @NonNull String cookie) {
      // topicTitle is checked before cookie, so with both null the error names topicTitle.
      this.arguments.put("topicHref", topicHref);
      if (topicTitle == null) {
        throw new IllegalArgumentException("Argument \"topicTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("topicTitle", topicTitle);
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cookie", cookie);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Copies topicHref as an int and both strings under their map keys; all three are always
      // present, since the constructor puts each one.
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("topicHref")) {
        int topicHref = (int) arguments.get("topicHref");
        __outArguments.putInt("topicHref", topicHref);
      }
      if (arguments.containsKey("topicTitle")) {
        String topicTitle = (String) arguments.get("topicTitle");
        __outArguments.putString("topicTitle", topicTitle);
      }
      if (arguments.containsKey("cookie")) {
        String cookie = (String) arguments.get("cookie");
        __outArguments.putString("cookie", cookie);
      }
      return __outArguments;
    }

    public int getTopicHref() {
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

    @Override
    public int getActionId() {
      return R.id.action_subForums_to_searchFragment;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionSubForumsToSearchFragment that = (ActionSubForumsToSearchFragment) object;
      // Presence then value for each of the three arguments, then the action id, as in the
      // topics-list action.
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Hashes topicHref, topicTitle, cookie, then the action id, matching the order equals
      // compares them.
      int result = 1;
      result = 31 * result + getTopicHref();
      result = 31 * result + (getTopicTitle() != null ? getTopicTitle().hashCode() : 0);
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSubForumsToSearchFragment(actionId=" + getActionId() + "){"
          + "topicHref=" + getTopicHref()
          + ", topicTitle=" + getTopicTitle()
          + ", cookie=" + getCookie()
          + "}";
    }
  }
}
