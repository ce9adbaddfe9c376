/*
 * Holds the views of the fragment_first layout: a RecyclerView for the local library and a status
 * TextView. inflate creates the layout and hands its root to bind. bind requires both children and
 * throws a NullPointerException naming the first one it cannot find.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

/**
 * Binding for fragment_first: the local library list and the status text over it.
 */
public final class FragmentFirstBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView localLibRV;

  /**
   * The same id, statusInfo, is also bound by FragmentSearchBinding. Each bind searches only below
   * its own root, so the two never mix.
   */
  @NonNull
  public final TextView statusInfo;

  private FragmentFirstBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView localLibRV,
      @NonNull TextView statusInfo) {
    this.rootView = rootView;
    this.localLibRV = localLibRV;
    this.statusInfo = statusInfo;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps bind working on the FrameLayout root; addView attaches it
    // afterwards when requested.
    View root = inflater.inflate(R.layout.fragment_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The list is looked up first, so if both views are missing the message names localLibRV.
      id = R.id.localLibRV;
      RecyclerView localLibRV = ViewBindings.findChildViewById(rootView, id);
      if (localLibRV == null) {
        break missingId;
      }

      id = R.id.statusInfo;
      TextView statusInfo = ViewBindings.findChildViewById(rootView, id);
      if (statusInfo == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type fails with ClassCastException here,
      // after both lookups succeed.
      return new FragmentFirstBinding((FrameLayout) rootView, localLibRV, statusInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
