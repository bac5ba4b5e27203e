/*
 * Binds one item_user row, a MaterialCardView with edit and delete buttons and three text views
 * for username, role and permissions. Each call to inflate or bind yields a new instance whose
 * fields refer to that row's own views, so one binding is needed per row. bind checks all five
 * children before building, and otherwise throws naming the first absent one.
 */
package com.norvabex.databinding;

import util.CoreUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvabex.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemUserBinding {
  /**
   * The card is the row's root; getRoot returns it so a list holder can keep it as its item view.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnDelete;

  @NonNull
  public final MaterialButton btnEdit;

  @NonNull
  public final TextView tvPerms;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvUsername;

  private ItemUserBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnDelete,
      @NonNull MaterialButton btnEdit, @NonNull TextView tvPerms, @NonNull TextView tvRole,
      @NonNull TextView tvUsername) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.tvPerms = tvPerms;
    this.tvRole = tvRole;
    this.tvUsername = tvUsername;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent here, so the card gets no layout params from a list; rows inside a list normally
    // use the three-argument form.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the card the list's layout params without
    // adding it, which a RecyclerView adapter requires because the list adds rows itself.
    View root = inflater.inflate(R.layout.item_user, parent, false);
    if (attachToParent) {
      // Only for callers that manage children themselves; a RecyclerView adapter must pass false
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Labeled block checked in field order; id names the failing child on break.
    missingId: {
      id = R.id.btnDelete;
      MaterialButton btnDelete = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      MaterialButton btnEdit = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.tvPerms;
      TextView tvPerms = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvPerms == null) {
        break missingId;
      }

      id = R.id.tvRole;
      TextView tvRole = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvUsername == null) {
        break missingId;
      }

      // The root must be a MaterialCardView, otherwise this cast throws ClassCastException.
      return new ItemUserBinding((MaterialCardView) rootView, btnDelete, btnEdit, tvPerms, tvRole,
          tvUsername);
    }
    // Builds the message from the failing id's resource name, for example one ending in id/tvRole.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
