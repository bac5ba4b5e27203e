/*
 * Binds the dialog_user_edit layout, a NestedScrollView holding a title, username and password
 * inputs with their wrappers, four switches and save and cancel buttons. All creation goes through
 * bind, which checks eleven children in turn and either builds a complete instance or throws,
 * naming the first absent one. The caller fills the inputs and switches from the fields, reads
 * them back when handling the buttons, and shows getRoot() as the dialog body.
 */
package com.norvabex.databinding;

import util.CoreUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.norvabex.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogUserEditBinding {
  /**
   * A NestedScrollView, so the form can scroll when it is taller than the dialog; getRoot returns
   * it with that type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnSave;

  /**
   * Each TextInputEditText holds the typed text, while its TextInputLayout (tilPassword,
   * tilUsername) is the separate view the wrapper-level state belongs to.
   */
  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsername;

  /**
   * The four switches are independent fields; nothing in this class links their states.
   */
  @NonNull
  public final MaterialSwitch switchAdmin;

  @NonNull
  public final MaterialSwitch switchList;

  @NonNull
  public final MaterialSwitch switchRead;

  @NonNull
  public final MaterialSwitch switchWrite;

  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilUsername;

  @NonNull
  public final TextView tvTitle;

  private DialogUserEditBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnSave,
      @NonNull TextInputEditText etPassword, @NonNull TextInputEditText etUsername,
      @NonNull MaterialSwitch switchAdmin, @NonNull MaterialSwitch switchList,
      @NonNull MaterialSwitch switchRead, @NonNull MaterialSwitch switchWrite,
      @NonNull TextInputLayout tilPassword, @NonNull TextInputLayout tilUsername,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnSave = btnSave;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.switchAdmin = switchAdmin;
    this.switchList = switchList;
    this.switchRead = switchRead;
    this.switchWrite = switchWrite;
    this.tilPassword = tilPassword;
    this.tilUsername = tilUsername;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUserEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUserEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the scroll view itself, which bind
    // casts.
    View root = inflater.inflate(R.layout.dialog_user_edit, parent, false);
    if (attachToParent) {
      // Attaching is optional and needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUserEditBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Eleven lookups; because id is assigned first each time, a break reports exactly the child
    // that was missing, and later ones go unchecked.
    missingId: {
      id = R.id.btnCancel;
      MaterialButton btnCancel = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = (TextInputEditText) CoreUtils.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsername;
      TextInputEditText etUsername = (TextInputEditText) CoreUtils.findChildViewById(rootView, id);
      if (etUsername == null) {
        break missingId;
      }

      // The four switch lookups differ only in id; if one is absent, the exception names that
      // switch instead of failing when its state is later read.
      id = R.id.switchAdmin;
      MaterialSwitch switchAdmin = (MaterialSwitch) CoreUtils.findChildViewById(rootView, id);
      if (switchAdmin == null) {
        break missingId;
      }

      id = R.id.switchList;
      MaterialSwitch switchList = (MaterialSwitch) CoreUtils.findChildViewById(rootView, id);
      if (switchList == null) {
        break missingId;
      }

      id = R.id.switchRead;
      MaterialSwitch switchRead = (MaterialSwitch) CoreUtils.findChildViewById(rootView, id);
      if (switchRead == null) {
        break missingId;
      }

      id = R.id.switchWrite;
      MaterialSwitch switchWrite = (MaterialSwitch) CoreUtils.findChildViewById(rootView, id);
      if (switchWrite == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = (TextInputLayout) CoreUtils.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tilUsername;
      TextInputLayout tilUsername = (TextInputLayout) CoreUtils.findChildViewById(rootView, id);
      if (tilUsername == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) CoreUtils.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only with all eleven children found; the root cast throws ClassCastException if
      // the layout root is not a NestedScrollView.
      return new DialogUserEditBinding((NestedScrollView) rootView, btnCancel, btnSave, etPassword,
          etUsername, switchAdmin, switchList, switchRead, switchWrite, tilPassword, tilUsername,
          tvTitle);
    }
    // Only a break reaches here; getResourceName turns the saved id into a name, for example one
    // ending in id/tilUsername.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying the view's name, so a layout change that drops a child shows
    // up on the first bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
