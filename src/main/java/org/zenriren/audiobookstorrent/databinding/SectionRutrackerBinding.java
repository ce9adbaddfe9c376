/*
 * Wraps the section_rutracker layout, whose top view is a CardView holding four ImageViews and a
 * title TextView. inflate builds the tree and passes its root to bind. bind checks each child id
 * in turn and either returns a binding with every field filled or throws, naming the first id it
 * could not find. getRoot and the card field both return that same top CardView.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

public final class SectionRutrackerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView forumImg1;

  @NonNull
  public final ImageView forumImg2;

  @NonNull
  public final ImageView forumImg3;

  @NonNull
  public final ImageView forumImg4;

  @NonNull
  public final TextView forumTitle;

  /**
   * Reached only from bind, so rootView and card always hold the same object.
   */
  private SectionRutrackerBinding(@NonNull CardView rootView, @NonNull CardView card,
      @NonNull ImageView forumImg1, @NonNull ImageView forumImg2, @NonNull ImageView forumImg3,
      @NonNull ImageView forumImg4, @NonNull TextView forumTitle) {
    this.rootView = rootView;
    this.card = card;
    this.forumImg1 = forumImg1;
    this.forumImg2 = forumImg2;
    this.forumImg3 = forumImg3;
    this.forumImg4 = forumImg4;
    this.forumTitle = forumTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SectionRutrackerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SectionRutrackerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is forced to false. A given parent only supplies layout params, and the add
    // below performs any attaching.
    View root = inflater.inflate(R.layout.section_rutracker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SectionRutrackerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The card is the root itself, not a child found by id, so it needs no lookup and cannot be
      // reported missing. A root that is not a CardView fails here with ClassCastException before
      // any lookup runs.
      CardView card = (CardView) rootView;

      // The four images are checked in numbered order, so if forum_img_2 and forum_img_4 are both
      // absent, only forum_img_2 is reported.
      id = R.id.forum_img_1;
      ImageView forumImg1 = ViewBindings.findChildViewById(rootView, id);
      if (forumImg1 == null) {
        break missingId;
      }

      id = R.id.forum_img_2;
      ImageView forumImg2 = ViewBindings.findChildViewById(rootView, id);
      if (forumImg2 == null) {
        break missingId;
      }

      id = R.id.forum_img_3;
      ImageView forumImg3 = ViewBindings.findChildViewById(rootView, id);
      if (forumImg3 == null) {
        break missingId;
      }

      id = R.id.forum_img_4;
      ImageView forumImg4 = ViewBindings.findChildViewById(rootView, id);
      if (forumImg4 == null) {
        break missingId;
      }

      id = R.id.forum_title;
      TextView forumTitle = ViewBindings.findChildViewById(rootView, id);
      if (forumTitle == null) {
        break missingId;
      }

      return new SectionRutrackerBinding((CardView) rootView, card, forumImg1, forumImg2, forumImg3,
          forumImg4, forumTitle);
    }
    // id still holds the last value assigned before the break, which is the missing one;
    // getResourceName expands it to package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
