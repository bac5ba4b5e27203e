/*
 * Holds typed references to the about screen's update button, toolbar and two text views, all
 * taken from the activity_about layout. Both inflate overloads end in bind, which finds every
 * child once and only then calls the private constructor, so an instance never holds a missing
 * view. Callers inflate, pass getRoot() to the screen as its content, then use the public fields
 * directly.
 */
package com.norvabex.databinding;

import util.CoreUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvabex.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityAboutBinding {
  /**
   * Private, so the root is reached only through getRoot; bind casts it to CoordinatorLayout
   * before storing it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnCheckUpdates;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAboutContent;

  @NonNull
  public final TextView tvVersion;

  private ActivityAboutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnCheckUpdates, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAboutContent, @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.btnCheckUpdates = btnCheckUpdates;
    this.toolbar = toolbar;
    this.tvAboutContent = tvAboutContent;
    this.tvVersion = tvVersion;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root, which bind needs;
    // parent only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // id is set before each search, so after a break it still names the child that failed; the
    // checks run in the order listed.
    missingId: {
      id = R.id.btnCheckUpdates;
      MaterialButton btnCheckUpdates = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnCheckUpdates == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) CoreUtils.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAboutContent;
      TextView tvAboutContent = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvAboutContent == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a CoordinatorLayout.
      return new ActivityAboutBinding((CoordinatorLayout) rootView, btnCheckUpdates, toolbar,
          tvAboutContent, tvVersion);
    }
    // Reached only through a break; getResourceName returns a package:type/entry string, so a
    // missing toolbar gives a name ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
