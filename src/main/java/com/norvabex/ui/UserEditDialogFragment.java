/*
 * Shows a bottom-sheet form for adding a user or editing one, and passes the built User to a
 * callback set by the caller rather than storing it itself. newInstance puts only the username in
 * the arguments; onViewCreated looks that name up again through a new UserManager, and a name with
 * no match falls back to the add form. Save checks the fields, keeps or hashes the password, calls
 * onSave and then dismisses, while cancel only dismisses. The binding exists only between
 * onCreateView and onDestroyView, so getBinding must not be called outside that span.
 */
package com.norvabex.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.norvabex.R;
import com.norvabex.auth.User;
import com.norvabex.auth.UserManager;
import com.norvabex.databinding.DialogUserEditBinding;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UserEditDialogFragment extends BottomSheetDialogFragment {
   public static final UserEditDialogFragment.Companion Companion = new UserEditDialogFragment.Companion((DefaultConstructorMarker)null);
   private static final String ARG_USERNAME = "username";
   /**
    * This is null outside the view's lifetime and is cleared in onDestroyView so the fragment
    * stops holding the views.
    */
   private DialogUserEditBinding _binding;
   /**
    * Null when adding; it decides the title, whether the username can be edited and whether a
    * password is required.
    */
   private User existing;
   /**
    * This is held only in the field; if it is null, save still validates and dismisses, but the
    * built user goes nowhere.
    */
   private Function1<? super User, Unit> onSave;

   private final DialogUserEditBinding getBinding() {
      DialogUserEditBinding binding = this._binding;
      // This throws if it is called while no view exists, for example after onDestroyView.
      Intrinsics.checkNotNull(binding);
      return binding;
   }

   public final Function1<User, Unit> getOnSave() {
      return (Function1<User, Unit>) this.onSave;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this._binding = DialogUserEditBinding.inflate(inflater, container, false);
      NestedScrollView root = this.getBinding().getRoot();
      return root;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this._binding = null;
   }

   @Override
   public void onStart() {
      super.onStart();
      Dialog dialog = this.getDialog();
      BottomSheetDialog sheetDialog = dialog instanceof BottomSheetDialog ? (BottomSheetDialog)dialog : null;
      // Expanding the sheet and skipping the collapsed state opens it at full height and lets it
      // close directly from there instead of stopping half-way.
      if (sheetDialog != null) {
         // Configure the sheet behaviour once the dialog is shown
         BottomSheetBehavior behavior = sheetDialog.getBehavior();
         if (behavior != null) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setSkipCollapsed(true);
         }
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      Context context = this.requireContext();
      // A new UserManager is built for each view, and the same instance is later given to the save
      // listener for hashing.
      UserManager userManager = new UserManager(context);
      Bundle arguments = this.getArguments();
      Unit filled = null;
      String username;
      User user;
      // With no arguments, no username key, or a name that matches nobody, user stays null and the
      // form opens in add mode.
      if (arguments != null && (username = arguments.getString("username")) != null) {
         Iterator<User> iterator = userManager.getUsers().iterator();
         User match = null;
         while (iterator.hasNext()) {
            User candidate = iterator.next();
            // The comparison is exact and case-sensitive, and the first user with that name is the
            // one used.
            if (Intrinsics.areEqual(candidate.getUsername(), username)) {
               match = candidate;
               break;
            }
         }
         user = match;
      } else {
         user = null;
      }

      this.existing = user;
      this.getBinding().tvTitle.setText(this.existing != null ? R.string.title_edit_user : R.string.title_add_user);
      User existingUser = this.existing;
      if (existingUser != null) {
         this.getBinding().etUsername.setText(existingUser.getUsername());
         // The username is the key that finds this user, so it cannot be edited.
         this.getBinding().etUsername.setEnabled(false);
         this.getBinding().switchAdmin.setChecked(existingUser.isAdmin());
         this.getBinding().switchRead.setChecked(existingUser.getCanRead());
         this.getBinding().switchWrite.setChecked(existingUser.getCanWrite());
         this.getBinding().switchList.setChecked(existingUser.getCanList());
         // The hint changes because saving an edit with a blank password keeps the stored hash.
         this.getBinding().tilPassword.setHint(this.getString(R.string.hint_password_edit));
         // This marks that the fields came from an existing user, so the add defaults below are
         // skipped.
         filled = Unit.INSTANCE;
      }

      // New users start with all permissions enabled
      if (filled == null) {
         this.getBinding().switchRead.setChecked(true);
         this.getBinding().switchWrite.setChecked(true);
         this.getBinding().switchList.setChecked(true);
      }

      // Save gets the same UserManager that did the lookup, and uses it to hash the new password.
      this.getBinding().btnSave.setOnClickListener(new UserClickListener(this, 1, userManager));
      this.getBinding().btnCancel.setOnClickListener(new ActionClickListener(1, this));
   }

   public static void onCancelClicked(UserEditDialogFragment fragment, View view) {
      cancel(fragment, view);
   }

   public static void onSaveClicked(UserEditDialogFragment fragment, UserManager userManager, View view) {
      saveUser(fragment, userManager, view);
   }

   private static void saveUser(UserEditDialogFragment fragment, UserManager userManager, View view) {
      Editable usernameText = fragment.getBinding().etUsername.getText();
      String username;
      if (usernameText != null) {
         // Only the username is trimmed: "  bob " is saved as "bob", but a password made only of
         // spaces still counts as non-empty and is hashed as typed.
         username = StringsKt.trim(usernameText.toString()).toString();
      } else {
         username = "";
      }

      Editable passwordText = fragment.getBinding().etPassword.getText();
      String password;
      if (passwordText != null) {
         password = passwordText.toString();
      } else {
         password = "";
      }

      // An empty username only sets an error on the field and leaves the sheet open.
      if (username.length() == 0) {
         fragment.getBinding().tilUsername.setError(fragment.getString(R.string.error_empty_username));
      } else {
         // A password is required only when adding; an edit may leave it blank.
         if (fragment.existing == null && password.length() == 0) {
            fragment.getBinding().tilPassword.setError(fragment.getString(R.string.error_empty_password));
            return;
         }

         // Keep the stored hash when an existing user is saved without a new password
         String passwordHash = null;
         User existingUser = fragment.existing;
         // Editing with a blank password reuses the old hash, but if that stored hash is null, the
         // empty password is hashed instead; typing "x" or adding a user always hashes the typed
         // text.
         if (password.length() == 0 && existingUser != null) {
            passwordHash = existingUser.getPasswordHash();
         }

         if (passwordHash == null) {
            passwordHash = userManager.hashPassword(password);
         }

         Function1<? super User, Unit> onSave = fragment.onSave;
         if (onSave != null) {
            // The User arguments are, in order, name, hash, admin flag, then read, write and list,
            // all taken from the switches as they stand at save time.
            onSave.invoke(new User(username, passwordHash, fragment.getBinding().switchAdmin.isChecked(), fragment.getBinding().switchRead.isChecked(), fragment.getBinding().switchWrite.isChecked(), fragment.getBinding().switchList.isChecked()));
         }

         // The sheet is dismissed even when no callback is set.
         fragment.dismiss();
      }

   }

   private static void cancel(UserEditDialogFragment fragment, View view) {
      fragment.dismiss();
   }

   public final void setOnSave(Function1<? super User, Unit> onSave) {
      this.onSave = onSave;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * A null user gives an add dialog; a bundle is attached either way, so onViewCreated finds
       * arguments without a username key.
       */
      public final UserEditDialogFragment newInstance(User user) {
         UserEditDialogFragment fragment = new UserEditDialogFragment();
         Bundle bundle = new Bundle();
         if (user != null) {
            bundle.putString("username", user.getUsername());
         }

         fragment.setArguments(bundle);
         return fragment;
      }
   }
}
