/*
 * Wraps the remote_book_fragment layout. inflate builds the view tree and hands its root to bind,
 * which looks up six child views by id and keeps them in final fields beside the root. Callers
 * reach the image, the two RecyclerViews, the two TextViews and the divider through those fields,
 * and getRoot returns the top FrameLayout to place on screen. A layout that lacks any of these ids
 * fails inside bind, before any field is used.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

public final class RemoteBookFragmentBinding implements ViewBinding {
  /**
   * Top of the inflated tree; bind stores here the very view it was given, cast to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView bookImage;

  @NonNull
  public final RecyclerView bookInfo;

  @NonNull
  public final RecyclerView connectedBooks;

  @NonNull
  public final TextView connectedBooksTxt;

  @NonNull
  public final TextView description;

  @NonNull
  public final View divider2;

  /**
   * Private, so every instance comes from bind after all six lookups have succeeded, which is what
   * lets each field be marked non-null.
   */
  private RemoteBookFragmentBinding(@NonNull FrameLayout rootView, @NonNull ImageView bookImage,
      @NonNull RecyclerView bookInfo, @NonNull RecyclerView connectedBooks,
      @NonNull TextView connectedBooksTxt, @NonNull TextView description, @NonNull View divider2) {
    this.rootView = rootView;
    this.bookImage = bookImage;
    this.bookInfo = bookInfo;
    this.connectedBooks = connectedBooks;
    this.connectedBooksTxt = connectedBooksTxt;
    this.description = description;
    this.divider2 = divider2;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoteBookFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until it is
    // added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoteBookFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When a parent is given, it only supplies layout params,
    // and the add below does any attaching, so root stays the layout's own top view rather than
    // the parent.
    View root = inflater.inflate(R.layout.remote_book_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteBookFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, so with bookImage and bookInfo both missing, only bookImage is
    // named in the exception.
    missingId: {
      id = R.id.bookImage;
      ImageView bookImage = ViewBindings.findChildViewById(rootView, id);
      if (bookImage == null) {
        break missingId;
      }

      id = R.id.bookInfo;
      RecyclerView bookInfo = ViewBindings.findChildViewById(rootView, id);
      if (bookInfo == null) {
        break missingId;
      }

      id = R.id.connectedBooks;
      RecyclerView connectedBooks = ViewBindings.findChildViewById(rootView, id);
      if (connectedBooks == null) {
        break missingId;
      }

      id = R.id.connectedBooksTxt;
      TextView connectedBooksTxt = ViewBindings.findChildViewById(rootView, id);
      if (connectedBooksTxt == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      return new RemoteBookFragmentBinding((FrameLayout) rootView, bookImage, bookInfo,
          connectedBooks, connectedBooksTxt, description, divider2);
    }
    // getResourceName turns the integer id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
