/*
 * Builds the navigation requests that leave the first fragment: one with no arguments and two that
 * carry typed values. Each factory returns an object that reports a fixed action id and a Bundle
 * of its arguments, which the navigation library reads when the action runs. The two
 * argument-carrying types hold their values in a private map under the same keys they later write
 * to the Bundle. They reject null strings both at construction and in setters, and offer chainable
 * setters plus value-based equals, hashCode and toString.
 */
package org.zenriren.audiobookstorrent.ui.locallib;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import org.zenriren.audiobookstorrent.R;

public class FirstFragmentDirections {
  /**
   * Private and empty, so the class is used only through its static factories.
   */
  private FirstFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionFirstFragmentToSecondFragment() {
    // Carries only an action id; its arguments Bundle is empty.
    return new ActionOnlyNavDirections(R.id.action_FirstFragment_to_SecondFragment);
  }

  @NonNull
  public static ActionFirstFragmentToRutrackerBooks actionFirstFragmentToRutrackerBooks(
      @NonNull String cookie) {
    return new ActionFirstFragmentToRutrackerBooks(cookie);
  }

  @NonNull
  public static ActionFirstFragmentToPlayer actionFirstFragmentToPlayer(int href,
      @NonNull String title, @NonNull String cookie) {
    return new ActionFirstFragmentToPlayer(href, title, cookie);
  }

  public static class ActionFirstFragmentToRutrackerBooks implements NavDirections {
    /**
     * Keys are the argument names that getArguments copies into the Bundle; the constructor puts
     * cookie, so the key is present in every instance.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionFirstFragmentToRutrackerBooks(@NonNull String cookie) {
      // The check rejects null at run time, since the @NonNull annotation alone does not stop a
      // caller from passing it.
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cookie", cookie);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFirstFragmentToRutrackerBooks setCookie(@NonNull String cookie) {
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      // Replaces the previous value, and returning this lets calls chain; a null argument throws
      // before the map changes.
      this.arguments.put("cookie", cookie);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      // The key is always present after construction, so the Bundle always holds cookie as a
      // string.
      if (arguments.containsKey("cookie")) {
        String cookie = (String) arguments.get("cookie");
        __outArguments.putString("cookie", cookie);
      }
      return __outArguments;
    }

    @NonNull
    public String getCookie() {
      return (String) arguments.get("cookie");
    }

    @Override
    public int getActionId() {
      return R.id.action_FirstFragment_to_rutrackerBooks;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionFirstFragmentToRutrackerBooks that = (ActionFirstFragmentToRutrackerBooks) object;
      if (arguments.containsKey("cookie") != that.arguments.containsKey("cookie")) {
        return false;
      }
      // Compares cookie by value, treating two null cookies as equal.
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
      // Folds the cookie hash and the action id into a result that starts at 1, using the
      // multiplier 31. Because equals compares exactly these two values, equal objects share a
      // hash.
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionFirstFragmentToRutrackerBooks(actionId=" + getActionId() + "){"
          + "cookie=" + getCookie()
          + "}";
    }
  }

  public static class ActionFirstFragmentToPlayer implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionFirstFragmentToPlayer(int href, @NonNull String title, @NonNull String cookie) {
      // href is boxed to Integer when stored. title and cookie are null-checked in that order, so
      // a null title throws before cookie is examined.
      this.arguments.put("href", href);
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cookie", cookie);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFirstFragmentToPlayer setHref(int href) {
      this.arguments.put("href", href);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFirstFragmentToPlayer setTitle(@NonNull String title) {
      if (title == null) {
        throw new IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionFirstFragmentToPlayer setCookie(@NonNull String cookie) {
      if (cookie == null) {
        throw new IllegalArgumentException("Argument \"cookie\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("cookie", cookie);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outArguments = new Bundle();
      if (arguments.containsKey("href")) {
        // Unboxing cannot meet null, because the constructor stores href and setHref only replaces
        // it.
        int href = (int) arguments.get("href");
        __outArguments.putInt("href", href);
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

    @Override
    public int getActionId() {
      return R.id.action_FirstFragment_to_player;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionFirstFragmentToPlayer that = (ActionFirstFragmentToPlayer) object;
      // Each argument is compared first by presence, then by value: href as an int, the strings
      // with equals.
      if (arguments.containsKey("href") != that.arguments.containsKey("href")) {
        return false;
      }
      if (getHref() != that.getHref()) {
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
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Example: with href 5, starting from result 1, this gives 31 + 5 = 36; the title hash,
      // cookie hash and action id are then each folded in as 31 * result + value, and int overflow
      // wraps silently.
      result = 31 * result + getHref();
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getCookie() != null ? getCookie().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Lists the action id and all three values, including the cookie string as stored.
      return "ActionFirstFragmentToPlayer(actionId=" + getActionId() + "){"
          + "href=" + getHref()
          + ", title=" + getTitle()
          + ", cookie=" + getCookie()
          + "}";
    }
  }
}
