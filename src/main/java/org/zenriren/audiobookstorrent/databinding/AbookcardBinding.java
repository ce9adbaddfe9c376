/*
 * Holds typed references to the views of one inflated abookcard layout, so callers reach them as
 * fields instead of looking them up by id. Both inflate overloads build the view tree and pass its
 * root to bind. bind can also be called on its own for a root inflated elsewhere. bind looks for
 * the seven child views in a fixed order and builds the instance only when all of them are
 * present; otherwise it throws a NullPointerException naming the first missing id.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

/**
 * Binding for abookcard, one local book; the root card is also the public card field.
 */
public final class AbookcardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final TextView cardSize;

  @NonNull
  public final TextView cardTitle;

  @NonNull
  public final TextView extraInfo;

  @NonNull
  public final ImageView localBookImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView staus;

  private AbookcardBinding(@NonNull CardView rootView, @NonNull CardView card,
      @NonNull TextView cardSize, @NonNull TextView cardTitle, @NonNull TextView extraInfo,
      @NonNull ImageView localBookImage, @NonNull ProgressBar progressBar,
      @NonNull TextView progressText, @NonNull TextView staus) {
    this.rootView = rootView;
    this.card = card;
    this.cardSize = cardSize;
    this.cardTitle = cardTitle;
    this.extraInfo = extraInfo;
    this.localBookImage = localBookImage;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.staus = staus;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AbookcardBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build LayoutParams for the root, so the layout
    // attributes on the root in the XML have no effect until a parent assigns its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AbookcardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, because it would then return the parent instead of
    // the card. Here the parent only supplies LayoutParams, and addView below does the attaching,
    // so bind always receives the card itself.
    View root = inflater.inflate(R.layout.abookcard, parent, false);
    // If attachToParent is true and parent is null, this line throws NullPointerException, so a
    // parent is required in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AbookcardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The card is the root itself, so it needs no lookup. A root that is not a CardView fails
      // here with ClassCastException before any child is searched.
      CardView card = (CardView) rootView;

      id = R.id.cardSize;
      // findChildViewById searches only below rootView and returns null when no child has the id.
      // A view of another type under that id fails with ClassCastException at this assignment.
      TextView cardSize = ViewBindings.findChildViewById(rootView, id);
      if (cardSize == null) {
        break missingId;
      }

      id = R.id.cardTitle;
      TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      id = R.id.extraInfo;
      TextView extraInfo = ViewBindings.findChildViewById(rootView, id);
      if (extraInfo == null) {
        break missingId;
      }

      id = R.id.localBookImage;
      ImageView localBookImage = ViewBindings.findChildViewById(rootView, id);
      if (localBookImage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.staus;
      TextView staus = ViewBindings.findChildViewById(rootView, id);
      if (staus == null) {
        break missingId;
      }

      return new AbookcardBinding((CardView) rootView, card, cardSize, cardTitle, extraInfo,
          localBookImage, progressBar, progressText, staus);
    }
    // Example: if cardSize and cardTitle are found but extraInfo is not, the break leaves id set
    // to R.id.extraInfo, so the message ends in id/extraInfo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
