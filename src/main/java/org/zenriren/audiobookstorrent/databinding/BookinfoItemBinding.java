/*
 * Holds the two text views of one inflated bookinfo_item row. The inflate overloads create the row
 * and bind collects its children. A missing child stops binding with a NullPointerException that
 * names its id.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

/**
 * Binding for bookinfo_item: one name and value row of a book page.
 */
public final class BookinfoItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fldname;

  @NonNull
  public final TextView fldvalue;

  private BookinfoItemBinding(@NonNull LinearLayout rootView, @NonNull TextView fldname,
      @NonNull TextView fldvalue) {
    this.rootView = rootView;
    this.fldname = fldname;
    this.fldvalue = fldvalue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookinfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookinfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies LayoutParams; attaching happens below, so bind gets
    // the row root rather than the parent.
    View root = inflater.inflate(R.layout.bookinfo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookinfoItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // fldname is checked before fldvalue, so a row lacking both reports fldname.
      id = R.id.fldname;
      TextView fldname = ViewBindings.findChildViewById(rootView, id);
      if (fldname == null) {
        break missingId;
      }

      id = R.id.fldvalue;
      TextView fldvalue = ViewBindings.findChildViewById(rootView, id);
      if (fldvalue == null) {
        break missingId;
      }

      // The LinearLayout cast comes after both lookups, so a root of another type fails only once
      // both children are found.
      return new BookinfoItemBinding((LinearLayout) rootView, fldname, fldvalue);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
