/*
 * Binds the settings screen's activity_settings layout: three buttons, four text inputs, a user
 * list, two switches, two input wrappers and a toolbar, thirteen children in all. inflate produces
 * the view tree and bind walks the children in a fixed order, stops at the first one it cannot
 * find, and otherwise hands all of them to the private constructor. After that the caller reads
 * input values, sets the list's adapter and toggles the switches through the public fields, while
 * getRoot() supplies the view that goes on screen. Nothing here reads or writes settings; this
 * class only carries the references.
 */
package com.norvabex.databinding;

import util.CoreUtils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norvabex.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivitySettingsBinding {
  /**
   * Private root; the cast in bind makes getRoot return it as a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnAddUser;

  @NonNull
  public final MaterialButton btnRegenCert;

  @NonNull
  public final MaterialButton btnSaveNetwork;

  /**
   * An AutoCompleteTextView rather than a TextInputEditText, so picking from suggestions is
   * possible here, unlike in etPort.
   */
  @NonNull
  public final AutoCompleteTextView etNetworkInterface;

  @NonNull
  public final TextInputEditText etPort;

  @NonNull
  public final TextInputEditText etServerRoot;

  @NonNull
  public final AutoCompleteTextView etUpdateChannel;

  /**
   * Bound with no adapter or layout manager; whoever uses the binding must supply both before the
   * list shows rows.
   */
  @NonNull
  public final RecyclerView rvUsers;

  @NonNull
  public final MaterialSwitch switchAuth;

  @NonNull
  public final MaterialSwitch switchSsl;

  /**
   * The wrapper layouts are kept apart from their edit fields, so input text comes from
   * etNetworkInterface or etPort, while tilInterface and tilPort are the views the wrapper-level
   * state is set on.
   */
  @NonNull
  public final TextInputLayout tilInterface;

  @NonNull
  public final TextInputLayout tilPort;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnAddUser, @NonNull MaterialButton btnRegenCert,
      @NonNull MaterialButton btnSaveNetwork, @NonNull AutoCompleteTextView etNetworkInterface,
      @NonNull TextInputEditText etPort, @NonNull TextInputEditText etServerRoot,
      @NonNull AutoCompleteTextView etUpdateChannel, @NonNull RecyclerView rvUsers,
      @NonNull MaterialSwitch switchAuth, @NonNull MaterialSwitch switchSsl,
      @NonNull TextInputLayout tilInterface, @NonNull TextInputLayout tilPort,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnAddUser = btnAddUser;
    this.btnRegenCert = btnRegenCert;
    this.btnSaveNetwork = btnSaveNetwork;
    this.etNetworkInterface = etNetworkInterface;
    this.etPort = etPort;
    this.etServerRoot = etServerRoot;
    this.etUpdateChannel = etUpdateChannel;
    this.rvUsers = rvUsers;
    this.switchAuth = switchAuth;
    this.switchSsl = switchSsl;
    this.tilInterface = tilInterface;
    this.tilPort = tilPort;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, the form used when the binding becomes an
    // activity's whole content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached; parent, when given, only shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      // Adding here instead of inside inflate keeps bind's argument the layout root; parent must
      // be non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Thirteen lookups run top to bottom; id is updated before each one, so a break reports the
    // first absent child and skips the rest.
    missingId: {
      id = R.id.btnAddUser;
      MaterialButton btnAddUser = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnAddUser == null) {
        break missingId;
      }

      id = R.id.btnRegenCert;
      MaterialButton btnRegenCert = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnRegenCert == null) {
        break missingId;
      }

      id = R.id.btnSaveNetwork;
      MaterialButton btnSaveNetwork = (MaterialButton) CoreUtils.findChildViewById(rootView, id);
      if (btnSaveNetwork == null) {
        break missingId;
      }

      id = R.id.etNetworkInterface;
      // Split over two lines only for width; a missing field and a wrong type are still told
      // apart, the first by the null check and the second by a ClassCastException.
      AutoCompleteTextView etNetworkInterface =
          (AutoCompleteTextView) CoreUtils.findChildViewById(rootView, id);
      if (etNetworkInterface == null) {
        break missingId;
      }

      id = R.id.etPort;
      TextInputEditText etPort = (TextInputEditText) CoreUtils.findChildViewById(rootView, id);
      if (etPort == null) {
        break missingId;
      }

      id = R.id.etServerRoot;
      TextInputEditText etServerRoot = (TextInputEditText) CoreUtils.findChildViewById(rootView, id);
      if (etServerRoot == null) {
        break missingId;
      }

      id = R.id.etUpdateChannel;
      AutoCompleteTextView etUpdateChannel =
          (AutoCompleteTextView) CoreUtils.findChildViewById(rootView, id);
      if (etUpdateChannel == null) {
        break missingId;
      }

      id = R.id.rvUsers;
      // A null here means the layout has no rvUsers child, and the error names rvUsers instead of
      // failing later when an adapter is set.
      RecyclerView rvUsers = (RecyclerView) CoreUtils.findChildViewById(rootView, id);
      if (rvUsers == null) {
        break missingId;
      }

      id = R.id.switchAuth;
      MaterialSwitch switchAuth = (MaterialSwitch) CoreUtils.findChildViewById(rootView, id);
      if (switchAuth == null) {
        break missingId;
      }

      id = R.id.switchSsl;
      MaterialSwitch switchSsl = (MaterialSwitch) CoreUtils.findChildViewById(rootView, id);
      if (switchSsl == null) {
        break missingId;
      }

      id = R.id.tilInterface;
      TextInputLayout tilInterface = (TextInputLayout) CoreUtils.findChildViewById(rootView, id);
      if (tilInterface == null) {
        break missingId;
      }

      id = R.id.tilPort;
      TextInputLayout tilPort = (TextInputLayout) CoreUtils.findChildViewById(rootView, id);
      if (tilPort == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) CoreUtils.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Built only after every check has passed; argument order must match the constructor's
      // parameter list exactly, since several parameters share a type and a swap would still
      // compile.
      return new ActivitySettingsBinding((CoordinatorLayout) rootView, btnAddUser, btnRegenCert,
          btnSaveNetwork, etNetworkInterface, etPort, etServerRoot, etUpdateChannel, rvUsers,
          switchAuth, switchSsl, tilInterface, tilPort, toolbar);
    }
    // Only reached by break; getResourceName may itself throw Resources.NotFoundException if id is
    // not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins a fixed prefix with the resource name, e.g. a missing switch gives a name
    // ending in id/switchSsl.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
