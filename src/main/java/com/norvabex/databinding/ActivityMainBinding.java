/*
 * Gives the main screen typed access to its four action buttons, status image, toolbar and two
 * text views, all from the activity_main layout. Inflating always goes through bind, which
 * resolves all eight children before the private constructor runs, so every public field is filled
 * once an instance exists. The caller sets getRoot() as the content view and then wires listeners
 * and text through the fields, which stay fixed for the binding's lifetime.
 */
package com.norvabex.databinding;

import util.CoreUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvabex.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding {
  /**
   * Stored only after bind has cast the root, and exposed through getRoot rather than as a public
   * field.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnCopyUrl;

  @NonNull
  public final MaterialButton btnOpenBrowser;

  @NonNull
  public final MaterialButton btnShareUrl;

  @NonNull
  public final MaterialButton btnToggle;

  @NonNull
  public final ImageView statusIndicator;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvUrl;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnCopyUrl, @NonNull MaterialButton btnOpenBrowser,
      @NonNull MaterialButton btnShareUrl, @NonNull MaterialButton btnToggle,
      @NonNull ImageView statusIndicator, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvStatus, @NonNull TextView tvUrl) {
    this.rootView = rootView;
    this.btnCopyUrl = btnCopyUrl;
    this.btnOpenBrowser = btnOpenBrowser;
    this.btnShareUrl = btnShareUrl;
    this.btnToggle = btnToggle;
    this.statusIndicator = statusIndicator;
    this.toolbar = toolbar;
    this.tvStatus = tvStatus;
    this.tvUrl = tvUrl;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for an activity: no container, so nothing is attached and no parent layout
    // params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value equal to the inflated root, not the parent, so bind
    // looks up children under the right view.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Attaching is a separate step; a null parent with attachToParent true fails here with
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Labeled block: any failed lookup breaks out with id still holding that child's resource id,
    // and later children are not searched.
    missingId: {
      id = R.id.btnCopyUrl;
      // Each cast assumes the id belongs to a view of this type; a mismatch throws
      // ClassCastException rather than returning a binding.
      MaterialButton btnCopyUrl = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnCopyUrl == null) {
        break missingId;
      }

      id = R.id.btnOpenBrowser;
      MaterialButton btnOpenBrowser = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnOpenBrowser == null) {
        break missingId;
      }

      id = R.id.btnShareUrl;
      MaterialButton btnShareUrl = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnShareUrl == null) {
        break missingId;
      }

      id = R.id.btnToggle;
      MaterialButton btnToggle = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      id = R.id.statusIndicator;
      ImageView statusIndicator = (ImageView) CoreUtils.findChildViewById(rootView, id);
      if (statusIndicator == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) CoreUtils.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvUrl;
      TextView tvUrl = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root cast fails if the layout root is
      // not a CoordinatorLayout.
      return new ActivityMainBinding((CoordinatorLayout) rootView, btnCopyUrl, btnOpenBrowser,
          btnShareUrl, btnToggle, statusIndicator, toolbar, tvStatus, tvUrl);
    }
    // Turns the numeric id into its resource name for the message, for example an entry ending in
    // id/tvUrl when that text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers never receive a half-filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
