/*
 * Holds the fragment_topics_list views: a ProgressBar, a retry Button and the topics RecyclerView,
 * all inside a FrameLayout. The inflate overloads create the layout and bind fills the fields.
 * bind checks its three children in order and throws a NullPointerException naming the first one
 * that is absent.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

/**
 * Binding for fragment_topics_list: the paged topic list with its progress bar and retry button.
 */
public final class FragmentTopicsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The field is camelCase while its id, progress_bar, uses underscores; bind maps one to the
   * other by looking up R.id.progress_bar.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * Likewise, retryButton is bound from the id retry_button.
   */
  @NonNull
  public final Button retryButton;

  @NonNull
  public final RecyclerView rutrackerTopicsRV;

  private FragmentTopicsListBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull Button retryButton, @NonNull RecyclerView rutrackerTopicsRV) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.retryButton = retryButton;
    this.rutrackerTopicsRV = rutrackerTopicsRV;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopicsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopicsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that the FrameLayout root reaches bind; addView
    // below attaches it when asked.
    View root = inflater.inflate(R.layout.fragment_topics_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopicsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The lookup uses the underscored id, so renaming the id in the layout without changing it
      // here makes bind throw.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The view under retry_button must be a Button or a subclass, or this assignment throws
      // ClassCastException.
      id = R.id.retry_button;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.rutrackerTopicsRV;
      RecyclerView rutrackerTopicsRV = ViewBindings.findChildViewById(rootView, id);
      if (rutrackerTopicsRV == null) {
        break missingId;
      }

      // Reached only with all three children found; a root of another type fails the FrameLayout
      // cast here.
      return new FragmentTopicsListBinding((FrameLayout) rootView, progressBar, retryButton,
          rutrackerTopicsRV);
    }
    // Example: if the layout has no retry_button, the message ends in id/retry_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
