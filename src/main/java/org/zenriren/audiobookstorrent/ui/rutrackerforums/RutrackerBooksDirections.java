/*
 * Builds the two navigation actions that leave rutrackerBooks: one to subForums carrying sect,
 * title and cookie, and one to searchFragment carrying topicHref, topicTitle and cookie. Each
 * static factory passes its values to a private constructor, which rejects null strings and stores
 * every value in a name-keyed map. The navigation controller then reads getActionId for the target
 * and getArguments for a fresh Bundle. The key names match those that SubForumsArgs and
 * SearchFragmentArgs read in fromBundle, so a Bundle from getArguments passes their required-key
 * checks.
 */
package org.zenriren.audiobookstorrent.ui.rutrackerforums;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import org.zenriren.audiobookstorrent.R;

/**
 * Static factories for the navigation actions that start at rutrackerBooks; never instantiated.
 */
public class RutrackerBooksDirections {
  private RutrackerBooksDirections() {
  }

  /**
   * Argument order here is sect, title, cookie. The two String parameters sit side by side, so
   * swapping title and cookie compiles but sends the wrong values.
   */
  @NonNull
  public static ActionRutrackerBooksToSubForums actionRutrackerBooksToSubForums(int sect,
      @NonNull String title, @NonNull String cookie) {
    return new ActionRutrackerBooksToSubForums(sect, title, cookie);
  }

  /**
   * topicHref travels as an int, and no range check happens here, so zero or negative values pass
   * through unchanged.
   */
  @NonNull
  public static ActionRutrackerBooksToSearchFragment actionRutrackerBooksToSearchFragment(
      int topicHref, @NonNull String topicTitle, @NonNull String cookie) {
    return new ActionRutrackerBooksToSearchFragment(topicHref, topicTitle, cookie);
  }

  public static class ActionRutrackerBooksToSubForums implements NavDirections {
    /**
     * Holds exactly the three keys the constructor puts; nothing else writes to it after
     * construction.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionRutrackerBooksToSubForums(int sect, @NonNull String title,
        @NonNull String cookie) {
      // The int is boxed into the map. sect is stored before the null checks, but a failed check
      // throws out of the constructor, so no half-built action escapes.
      this.arguments.put("sect", sect);
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cookie", cookie);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A new Bundle is built on each call, so callers may change it without touching this action.
      Bundle __outArguments = new Bundle();
      // These containsKey guards always pass for instances made by the constructor, since it
      // either puts every key or throws.
      if (arguments.containsKey("sect")) {
        int sect = (int) arguments.get("sect");
        __outArguments.putInt("sect", sect);
      }
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __outArguments.putString("title", title);
      }
      if (arguments.containsKey("cookie")) {
        String cookie = (String) arguments.get("cookie");
        __outArguments.putString("cookie", cookie);
      }
      return __outArguments;
    }

    public int getSect() {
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

    @Override
    public int getActionId() {
      return R.id.action_rutrackerBooks_to_subForums;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionRutrackerBooksToSubForums that = (ActionRutrackerBooksToSubForums) object;
      if (arguments.containsKey("sect") != that.arguments.containsKey("sect")) {
        return false;
      }
      // getSect unboxes the stored Integer, which is never null here because the constructor
      // always puts an int.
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
      // Two objects that reach this line share a class, so their ids always match. The check still
      // keeps equals consistent with hashCode, which folds the id in.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Worked case with sect 2, title "a" (97) and cookie "b" (98): 1 becomes 33, then 1120, then
      // 34818, before the action id is folded in. Int overflow simply wraps.
      result = 31 * result + getSect();
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The action id prints as the raw resource integer, not as its name.
      return "ActionRutrackerBooksToSubForums(actionId=" + getActionId() + "){"
          + "sect=" + getSect()
          + ", title=" + getTitle()
          + ", cookie=" + getCookie()
          + "}";
    }
  }

  public static class ActionRutrackerBooksToSearchFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionRutrackerBooksToSearchFragment(int topicHref, @NonNull String topicTitle,
        @NonNull String cookie) {
      // The key is topicHref, not href, which matches what SearchFragmentArgs.fromBundle requires.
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
      Bundle __outArguments = new Bundle();
      // Keys are written in the order topicHref, topicTitle, cookie. Order carries no meaning in a
      // Bundle; only the names matter.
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
      return R.id.action_rutrackerBooks_to_searchFragment;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionRutrackerBooksToSearchFragment that = (ActionRutrackerBooksToSearchFragment) object;
      if (arguments.containsKey("topicHref") != that.arguments.containsKey("topicHref")) {
        return false;
      }
      // Compared with != as primitives, since the getter unboxes to int.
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
      int result = 1;
      // Same 31-step fold as the subForums action, starting from topicHref. With topicHref 2,
      // title "a" and cookie "b", the value is 34818 before the id step.
      result = 31 * result + getTopicHref();
      result = 31 * result + (getTopicTitle() != null ? getTopicTitle().hashCode() : 0);
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionRutrackerBooksToSearchFragment(actionId=" + getActionId() + "){"
          + "topicHref=" + getTopicHref()
          + ", topicTitle=" + getTopicTitle()
          + ", cookie=" + getCookie()
          + "}";
    }
  }
}
