/*
 * Wraps the topics_item_rutracker layout: a CardView holding one ImageView and six TextViews.
 * inflate builds the tree and passes its root to bind, which resolves every child by id. bind
 * returns a binding only when every lookup succeeds; otherwise it throws, naming the first missing
 * id. The card field and getRoot both give the top CardView.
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

public final class TopicsItemRutrackerBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView added;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView extraInfo;

  @NonNull
  public final TextView leachInfo;

  @NonNull
  public final TextView seedInfo;

  @NonNull
  public final ImageView topicImage;

  @NonNull
  public final TextView topicSize;

  @NonNull
  public final TextView topicTitle;

  /**
   * Called only from bind, where card and rootView receive the same CardView, so both fields point
   * to one object.
   */
  private TopicsItemRutrackerBinding(@NonNull CardView rootView, @NonNull TextView added,
      @NonNull CardView card, @NonNull TextView extraInfo, @NonNull TextView leachInfo,
      @NonNull TextView seedInfo, @NonNull ImageView topicImage, @NonNull TextView topicSize,
      @NonNull TextView topicTitle) {
    this.rootView = rootView;
    this.added = added;
    this.card = card;
    this.extraInfo = extraInfo;
    this.leachInfo = leachInfo;
    this.seedInfo = seedInfo;
    this.topicImage = topicImage;
    this.topicSize = topicSize;
    this.topicTitle = topicTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicsItemRutrackerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopicsItemRutrackerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false. A given parent only shapes the root's layout params, and
    // attaching, when asked for, happens just below.
    View root = inflater.inflate(R.layout.topics_item_rutracker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicsItemRutrackerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // added is checked before the root is cast to CardView. So a layout missing added reports
      // that id even if its root has another type, while a wrong root with added present throws
      // ClassCastException at the cast below.
      id = R.id.added;
      TextView added = ViewBindings.findChildViewById(rootView, id);
      if (added == null) {
        break missingId;
      }

      // The root itself serves as card; it needs no lookup and so can never be the id reported as
      // missing.
      CardView card = (CardView) rootView;

      id = R.id.extraInfo;
      TextView extraInfo = ViewBindings.findChildViewById(rootView, id);
      if (extraInfo == null) {
        break missingId;
      }

      id = R.id.leachInfo;
      TextView leachInfo = ViewBindings.findChildViewById(rootView, id);
      if (leachInfo == null) {
        break missingId;
      }

      id = R.id.seedInfo;
      TextView seedInfo = ViewBindings.findChildViewById(rootView, id);
      if (seedInfo == null) {
        break missingId;
      }

      id = R.id.topicImage;
      ImageView topicImage = ViewBindings.findChildViewById(rootView, id);
      if (topicImage == null) {
        break missingId;
      }

      id = R.id.topicSize;
      TextView topicSize = ViewBindings.findChildViewById(rootView, id);
      if (topicSize == null) {
        break missingId;
      }

      id = R.id.topicTitle;
      TextView topicTitle = ViewBindings.findChildViewById(rootView, id);
      if (topicTitle == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null, matching the non-null fields.
      return new TopicsItemRutrackerBinding((CardView) rootView, added, card, extraInfo, leachInfo,
          seedInfo, topicImage, topicSize, topicTitle);
    }
    // id holds the value assigned just before the failing lookup; for example, if only seedInfo is
    // absent, the message names the seedInfo resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
