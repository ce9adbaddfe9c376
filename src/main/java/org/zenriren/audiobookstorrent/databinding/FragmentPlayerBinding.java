/*
 * Collects the 25 views of the fragment_player layout into final fields, under a ScrollView root.
 * Both inflate overloads inflate the layout without attaching it, attach it by hand if asked, then
 * pass the root to bind. bind looks up each child by id in alphabetical order of the id names,
 * which is also the order of the constructor parameters. It returns an instance only when every
 * lookup succeeds. The first missing id stops the search and is reported by name in a
 * NullPointerException.
 */
package org.zenriren.audiobookstorrent.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.zenriren.audiobookstorrent.R;

/**
 * Binding for fragment_player: cover, track texts, seek and progress bars and the player buttons.
 */
public final class FragmentPlayerBinding implements ViewBinding {
  /**
   * The root is a ScrollView, so the whole player screen scrolls as one unit when it does not fit.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView albumArt;

  /**
   * bookProgress is a plain ProgressBar that only displays a value, while seekBar below is a
   * SeekBar, the ProgressBar subclass with a thumb the user can drag.
   */
  @NonNull
  public final ProgressBar bookProgress;

  @NonNull
  public final TextView bookProgressInfo;

  @NonNull
  public final Button chapterSel;

  @NonNull
  public final TextView currentFile;

  @NonNull
  public final TextView duration;

  @NonNull
  public final Button infoBtn;

  /**
   * mediaButton and zzzBtn are ImageButtons and show a drawable, while the other buttons here are
   * Buttons and show text.
   */
  @NonNull
  public final ImageButton mediaButton;

  @NonNull
  public final Button messagesBtn;

  @NonNull
  public final Button nextSong;

  @NonNull
  public final Button playbackSpeedBtn;

  @NonNull
  public final TextView playbackSpeedTxt;

  @NonNull
  public final TextView position;

  @NonNull
  public final Button prevSong;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final Button seekNext10s;

  @NonNull
  public final Button seekNext1m;

  @NonNull
  public final Button seekPrev10s;

  @NonNull
  public final Button seekPrev1m;

  /**
   * These four generic TextViews are required like any other view: removing one from the layout
   * makes bind throw.
   */
  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final ImageButton zzzBtn;

  @NonNull
  public final TextView zzzRemindTime;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found.
   * This is what makes the NonNull annotations on the fields hold.
   */
  private FragmentPlayerBinding(@NonNull ScrollView rootView, @NonNull ImageView albumArt,
      @NonNull ProgressBar bookProgress, @NonNull TextView bookProgressInfo,
      @NonNull Button chapterSel, @NonNull TextView currentFile, @NonNull TextView duration,
      @NonNull Button infoBtn, @NonNull ImageButton mediaButton, @NonNull Button messagesBtn,
      @NonNull Button nextSong, @NonNull Button playbackSpeedBtn,
      @NonNull TextView playbackSpeedTxt, @NonNull TextView position, @NonNull Button prevSong,
      @NonNull SeekBar seekBar, @NonNull Button seekNext10s, @NonNull Button seekNext1m,
      @NonNull Button seekPrev10s, @NonNull Button seekPrev1m, @NonNull TextView textView,
      @NonNull TextView textView2, @NonNull TextView textView3, @NonNull TextView textView4,
      @NonNull ImageButton zzzBtn, @NonNull TextView zzzRemindTime) {
    this.rootView = rootView;
    this.albumArt = albumArt;
    this.bookProgress = bookProgress;
    this.bookProgressInfo = bookProgressInfo;
    this.chapterSel = chapterSel;
    this.currentFile = currentFile;
    this.duration = duration;
    this.infoBtn = infoBtn;
    this.mediaButton = mediaButton;
    this.messagesBtn = messagesBtn;
    this.nextSong = nextSong;
    this.playbackSpeedBtn = playbackSpeedBtn;
    this.playbackSpeedTxt = playbackSpeedTxt;
    this.position = position;
    this.prevSong = prevSong;
    this.seekBar = seekBar;
    this.seekNext10s = seekNext10s;
    this.seekNext1m = seekNext1m;
    this.seekPrev10s = seekPrev10s;
    this.seekPrev1m = seekPrev1m;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.textView4 = textView4;
    this.zzzBtn = zzzBtn;
    this.zzzRemindTime = zzzRemindTime;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes no parent, so the root's layout attributes are not applied
    // until some parent gives it LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the call returns the ScrollView and not the parent. Attaching
    // through the inflater would hand bind the wrong view.
    View root = inflater.inflate(R.layout.fragment_player, parent, false);
    // Requires a non-null parent when attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step stores the id before searching, so the catch-all code after the block always
      // knows which view was missing.
      id = R.id.albumArt;
      // findChildViewById returns null when no descendant has the id. A descendant of another type
      // with that id causes ClassCastException at the assignment instead.
      ImageView albumArt = ViewBindings.findChildViewById(rootView, id);
      if (albumArt == null) {
        break missingId;
      }

      id = R.id.bookProgress;
      ProgressBar bookProgress = ViewBindings.findChildViewById(rootView, id);
      if (bookProgress == null) {
        break missingId;
      }

      id = R.id.bookProgressInfo;
      TextView bookProgressInfo = ViewBindings.findChildViewById(rootView, id);
      if (bookProgressInfo == null) {
        break missingId;
      }

      id = R.id.chapterSel;
      Button chapterSel = ViewBindings.findChildViewById(rootView, id);
      if (chapterSel == null) {
        break missingId;
      }

      id = R.id.currentFile;
      TextView currentFile = ViewBindings.findChildViewById(rootView, id);
      if (currentFile == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.infoBtn;
      Button infoBtn = ViewBindings.findChildViewById(rootView, id);
      if (infoBtn == null) {
        break missingId;
      }

      id = R.id.mediaButton;
      ImageButton mediaButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaButton == null) {
        break missingId;
      }

      id = R.id.messagesBtn;
      Button messagesBtn = ViewBindings.findChildViewById(rootView, id);
      if (messagesBtn == null) {
        break missingId;
      }

      id = R.id.nextSong;
      Button nextSong = ViewBindings.findChildViewById(rootView, id);
      if (nextSong == null) {
        break missingId;
      }

      id = R.id.playbackSpeedBtn;
      Button playbackSpeedBtn = ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeedBtn == null) {
        break missingId;
      }

      id = R.id.playbackSpeedTxt;
      TextView playbackSpeedTxt = ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeedTxt == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.prevSong;
      Button prevSong = ViewBindings.findChildViewById(rootView, id);
      if (prevSong == null) {
        break missingId;
      }

      id = R.id.seekBar;
      // The SeekBar type matters here: a plain ProgressBar under this id fails with
      // ClassCastException, not with the missing-view message.
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.seekNext10s;
      Button seekNext10s = ViewBindings.findChildViewById(rootView, id);
      if (seekNext10s == null) {
        break missingId;
      }

      id = R.id.seekNext1m;
      Button seekNext1m = ViewBindings.findChildViewById(rootView, id);
      if (seekNext1m == null) {
        break missingId;
      }

      id = R.id.seekPrev10s;
      Button seekPrev10s = ViewBindings.findChildViewById(rootView, id);
      if (seekPrev10s == null) {
        break missingId;
      }

      id = R.id.seekPrev1m;
      Button seekPrev1m = ViewBindings.findChildViewById(rootView, id);
      if (seekPrev1m == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.zzzBtn;
      ImageButton zzzBtn = ViewBindings.findChildViewById(rootView, id);
      if (zzzBtn == null) {
        break missingId;
      }

      id = R.id.zzzRemindTime;
      TextView zzzRemindTime = ViewBindings.findChildViewById(rootView, id);
      if (zzzRemindTime == null) {
        break missingId;
      }

      // Reached only when all 25 lookups succeed. A root that is not a ScrollView fails the cast
      // here, after the lookups.
      return new FragmentPlayerBinding((ScrollView) rootView, albumArt, bookProgress,
          bookProgressInfo, chapterSel, currentFile, duration, infoBtn, mediaButton, messagesBtn,
          nextSong, playbackSpeedBtn, playbackSpeedTxt, position, prevSong, seekBar, seekNext10s,
          seekNext1m, seekPrev10s, seekPrev1m, textView, textView2, textView3, textView4, zzzBtn,
          zzzRemindTime);
    }
    // Example: a layout lacking only zzzRemindTime passes the first 24 checks and breaks on the
    // last, so the message ends in id/zzzRemindTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
