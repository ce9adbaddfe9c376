/*
 * Binds the fragment_sub_forums layout: one RecyclerView inside a FrameLayout. inflate builds the
 * tree and calls bind, and bind fetches the list by id. bind reports a missing list with a
 * NullPointerException carrying the id name.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

/**
 * Binding for fragment_sub_forums: the list of sub-forums of one section.
 */
public final class FragmentSubForumsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This field has the same name and id as the one in FragmentRutrackerBooksBinding. Each bind
   * searches only within its own layout's root.
   */
  @NonNull
  public final RecyclerView rutrackerLibRV;

  private FragmentSubForumsBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rutrackerLibRV) {
    this.rootView = rootView;
    this.rutrackerLibRV = rutrackerLibRV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubForumsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubForumsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the FrameLayout, not the parent, is handed to bind.
    View root = inflater.inflate(R.layout.fragment_sub_forums, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubForumsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.rutrackerLibRV;
      // findChildViewById returns null when the id is absent below rootView, which leads to the
      // break.
      RecyclerView rutrackerLibRV = ViewBindings.findChildViewById(rootView, id);
      if (rutrackerLibRV == null) {
        break missingId;
      }

      // The cast to FrameLayout comes only after the list is found.
      return new FragmentSubForumsBinding((FrameLayout) rootView, rutrackerLibRV);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
