/*
 * Creates the two navigation actions leaving topicsList: one to remoteBookFragment with href,
 * cookie and title, and one to searchFragment with topicHref, topicTitle and cookie. A static
 * factory hands the values to a private constructor, which refuses null strings and fills a map
 * keyed by argument name. getArguments copies that map into a new Bundle, and getActionId names
 * the action to follow. The searchFragment keys are the ones SearchFragmentArgs.fromBundle
 * demands, so the Bundle on that path passes its checks.
 */
package org.zenriren.audiobookstorrent.ui.rutrackertopics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import org.zenriren.audiobookstorrent.R;

/**
 * Static factories for the navigation actions that start at topicsList; never instantiated.
 */
public class TopicsListDirections {
  private TopicsListDirections() {
  }

  /**
   * Parameter order is href, cookie, title, unlike the search factory below, where the title comes
   * before the cookie. Both are Strings, so a swap compiles silently.
   */
  @NonNull
  public static ActionTopicsListToRemoteBookFragment actionTopicsListToRemoteBookFragment(int href,
      @NonNull String cookie, @NonNull String title) {
    return new ActionTopicsListToRemoteBookFragment(href, cookie, title);
  }

  /**
   * Takes the topic's id and title as topicHref and topicTitle, the names that searchFragment
   * reads.
   */
  @NonNull
  public static ActionTopicsListToSearchFragment actionTopicsListToSearchFragment(int topicHref,
      @NonNull String topicTitle, @NonNull String cookie) {
    return new ActionTopicsListToSearchFragment(topicHref, topicTitle, cookie);
  }

  public static class ActionTopicsListToRemoteBookFragment implements NavDirections {
    /**
     * Filled once in the constructor and read by every other method; no member changes it
     * afterwards.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionTopicsListToRemoteBookFragment(int href, @NonNull String cookie,
        @NonNull String title) {
      this.arguments.put("href", href);
      // Checks run in parameter order, so when both cookie and title are null, the cookie message
      // is the one thrown.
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
      // Each call builds its own Bundle, so repeated navigation with the same action gets
      // independent copies.
      Bundle __outArguments = new Bundle();
      // Always true for constructed instances, since the constructor either stores every key or
      // throws.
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
      // Casting to int unboxes the stored Integer, which the constructor guarantees exists.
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
      return R.id.action_topicsList_to_remoteBookFragment;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionTopicsListToRemoteBookFragment that = (ActionTopicsListToRemoteBookFragment) object;
      if (arguments.containsKey("href") != that.arguments.containsKey("href")) {
        return false;
      }
      // The value check follows the presence check. Both objects always hold href, so this is a
      // plain int comparison.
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
      // Part of equals so that it agrees with hashCode, which mixes in the action id.
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With href 2, cookie "a" (97) and title "b" (98): 1, then 33, then 1120, then 34818, and
      // finally times 31 plus the action id.
      result = 31 * result + getHref();
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The text includes every argument plus the numeric action id.
      return "ActionTopicsListToRemoteBookFragment(actionId=" + getActionId() + "){"
          + "href=" + getHref()
          + ", cookie=" + getCookie()
          + ", title=" + getTitle()
          + "}";
    }
  }

  public static class ActionTopicsListToSearchFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionTopicsListToSearchFragment(int topicHref, @NonNull String topicTitle,
        @NonNull String cookie) {
      // Stored under topicHref so that the Bundle matches the searchFragment argument names.
      this.arguments.put("topicHref", topicHref);
      if (topicTitle == null) {
        throw new IllegalArgumentException("Argument \"topicTitle\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("topicTitle", topicTitle);
      // Reached only after topicTitle passes its check, so a null title is reported ahead of a
      // null cookie.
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
      // All three keys are present by construction, so each guard is true and each value is
      // copied.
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
      return R.id.action_topicsList_to_searchFragment;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionTopicsListToSearchFragment that = (ActionTopicsListToSearchFragment) object;
      if (arguments.containsKey("topicHref") != that.arguments.containsKey("topicHref")) {
        return false;
      }
      // Both sides unbox a non-null Integer here, so != compares int values, not references.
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
      // The fold starts with topicHref, then takes title, cookie and the action id. For 2, "a" and
      // "b", the value before the id step is 34818.
      result = 31 * result + getTopicHref();
      result = 31 * result + (getTopicTitle() != null ? getTopicTitle().hashCode() : 0);
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Builds a one-line text of the action id and its three arguments.
      return "ActionTopicsListToSearchFragment(actionId=" + getActionId() + "){"
          + "topicHref=" + getTopicHref()
          + ", topicTitle=" + getTopicTitle()
          + ", cookie=" + getCookie()
          + "}";
    }
  }
}
