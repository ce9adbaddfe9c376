/*
 * Binds the fragment_search layout: an image search button, a result RecyclerView, an EditText for
 * the query and a status TextView, all under a LinearLayout. inflate creates the tree and bind
 * collects its four children in alphabetical order of their ids. bind builds the instance only
 * when all four are found. Otherwise it throws a NullPointerException naming the first id that is
 * missing.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

/**
 * Binding for fragment_search: query field, search button, status text and result list.
 */
public final class FragmentSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * searchBtn is an ImageButton, so it shows a drawable rather than button text.
   */
  @NonNull
  public final ImageButton searchBtn;

  @NonNull
  public final RecyclerView searchRV;

  /**
   * searchText is an EditText, so its content is editable and read back with getText.
   */
  @NonNull
  public final EditText searchText;

  /**
   * This id is shared with FragmentFirstBinding's status text. Each binding looks only inside its
   * own root, so the two do not collide.
   */
  @NonNull
  public final TextView statusInfo;

  private FragmentSearchBinding(@NonNull LinearLayout rootView, @NonNull ImageButton searchBtn,
      @NonNull RecyclerView searchRV, @NonNull EditText searchText, @NonNull TextView statusInfo) {
    this.rootView = rootView;
    this.searchBtn = searchBtn;
    this.searchRV = searchRV;
    this.searchText = searchText;
    this.statusInfo = statusInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the LinearLayout itself, which bind needs. The optional parent
    // only contributes LayoutParams.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order is searchBtn, searchRV, searchText, statusInfo, so a layout missing both
      // searchRV and statusInfo reports searchRV.
      id = R.id.searchBtn;
      ImageButton searchBtn = ViewBindings.findChildViewById(rootView, id);
      if (searchBtn == null) {
        break missingId;
      }

      id = R.id.searchRV;
      RecyclerView searchRV = ViewBindings.findChildViewById(rootView, id);
      if (searchRV == null) {
        break missingId;
      }

      id = R.id.searchText;
      // The view under this id has to be an EditText or a subclass; a plain TextView there fails
      // with ClassCastException.
      EditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.statusInfo;
      TextView statusInfo = ViewBindings.findChildViewById(rootView, id);
      if (statusInfo == null) {
        break missingId;
      }

      // The LinearLayout cast comes last, after all four children were found.
      return new FragmentSearchBinding((LinearLayout) rootView, searchBtn, searchRV, searchText,
          statusInfo);
    }
    // The numeric id is turned back into a resource name so the exception says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
