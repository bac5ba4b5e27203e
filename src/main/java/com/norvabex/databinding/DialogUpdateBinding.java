/*
 * Binds the dialog_update layout, whose root is a LinearLayout, exposing four text views and a
 * progress bar. inflate builds the tree detached, optionally adds it to a parent, then calls bind,
 * which fills every field before construction or throws. A dialog typically takes getRoot() as its
 * content and updates the version, date, status, changelog and progress through the fields.
 */
package com.norvabex.databinding;

import util.CoreUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvabex.R;

public final class DialogUpdateBinding {
  /**
   * A LinearLayout rather than the CoordinatorLayout used by the screen bindings, matching this
   * dialog's layout root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvChangelog;

  @NonNull
  public final TextView tvUpdateDate;

  @NonNull
  public final TextView tvUpdateStatus;

  @NonNull
  public final TextView tvUpdateVersion;

  @NonNull
  public final ProgressBar updateProgress;

  private DialogUpdateBinding(@NonNull LinearLayout rootView, @NonNull TextView tvChangelog,
      @NonNull TextView tvUpdateDate, @NonNull TextView tvUpdateStatus,
      @NonNull TextView tvUpdateVersion, @NonNull ProgressBar updateProgress) {
    this.rootView = rootView;
    this.tvChangelog = tvChangelog;
    this.tvUpdateDate = tvUpdateDate;
    this.tvUpdateStatus = tvUpdateStatus;
    this.tvUpdateVersion = tvUpdateVersion;
    this.updateProgress = updateProgress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root keeps its own params, which suits content handed to a dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value that bind needs.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      // Only valid with a non-null parent; otherwise addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // A break leaves id pointing at the first child that was not found, in the order tvChangelog
    // through updateProgress.
    missingId: {
      id = R.id.tvChangelog;
      TextView tvChangelog = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvChangelog == null) {
        break missingId;
      }

      id = R.id.tvUpdateDate;
      TextView tvUpdateDate = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvUpdateDate == null) {
        break missingId;
      }

      id = R.id.tvUpdateStatus;
      TextView tvUpdateStatus = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvUpdateStatus == null) {
        break missingId;
      }

      id = R.id.tvUpdateVersion;
      TextView tvUpdateVersion = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvUpdateVersion == null) {
        break missingId;
      }

      id = R.id.updateProgress;
      // The cast expects a ProgressBar; a view of another type under this id throws
      // ClassCastException.
      ProgressBar updateProgress = (ProgressBar) CoreUtils.findChildViewById(rootView, id);
      if (updateProgress == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root is not a LinearLayout, even after every child
      // was found.
      return new DialogUpdateBinding((LinearLayout) rootView, tvChangelog, tvUpdateDate,
          tvUpdateStatus, tvUpdateVersion, updateProgress);
    }
    // Converts the failing id to its resource name so the exception names the absent view, e.g.
    // one ending in id/tvUpdateDate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
