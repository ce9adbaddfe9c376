/*
 * Wraps the fragment_second layout, a FrameLayout holding a single WebView. inflate produces the
 * layout and bind fetches the WebView. bind fails with a NullPointerException naming the id if the
 * WebView is not present.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

/**
 * Binding for fragment_second: the forum login page in a WebView.
 */
public final class FragmentSecondBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The trackerLogin view is a WebView; callers load pages and configure settings through this
   * field.
   */
  @NonNull
  public final WebView trackerLogin;

  private FragmentSecondBinding(@NonNull FrameLayout rootView, @NonNull WebView trackerLogin) {
    this.rootView = rootView;
    this.trackerLogin = trackerLogin;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind gets the FrameLayout root; addView attaches
    // it afterwards if asked.
    View root = inflater.inflate(R.layout.fragment_second, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSecondBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.trackerLogin;
      // The only child lookup, so a failure always names trackerLogin.
      WebView trackerLogin = ViewBindings.findChildViewById(rootView, id);
      if (trackerLogin == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails here with ClassCastException once the WebView has
      // been found.
      return new FragmentSecondBinding((FrameLayout) rootView, trackerLogin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
