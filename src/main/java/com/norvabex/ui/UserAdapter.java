/*
 * Shows users in a RecyclerView, with each row giving the name, a role label and a compact
 * permission summary, plus edit and delete buttons. Button clicks go through UserClickListener and
 * ArgClickListener back into static methods here, and those call the edit or delete callback given
 * at construction with that row's user. The adapter keeps the caller's list and changes it in
 * place in updateUsers.
 */
package com.norvabex.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvabex.auth.User;
import com.norvabex.databinding.ItemUserBinding;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.functions.Function1;

public final class UserAdapter extends RecyclerView.Adapter<UserAdapter.VH> {
   /**
    * The caller's list reference is kept as given, so it must be mutable, and updateUsers clears
    * and refills that same list object.
    */
   private final List<User> users;
   private final Function1<User, Unit> onEdit;
   private final Function1<User, Unit> onDelete;

   public UserAdapter(List<User> users, Function1<? super User, Unit> onEdit, Function1<? super User, Unit> onDelete) {
      this.users = users;
      this.onEdit = (Function1<User, Unit>) onEdit;
      this.onDelete = (Function1<User, Unit>) onDelete;
   }

   @Override
   public int getItemCount() {
      return this.users.size();
   }

   @Override
   public UserAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
      ItemUserBinding binding = ItemUserBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
      return new UserAdapter.VH(binding);
   }

   @Override
   public void onBindViewHolder(UserAdapter.VH holder, int position) {
      User user = this.users.get(position);
      ItemUserBinding binding = holder.getBinding();
      TextView tvUsername = binding.tvUsername;
      tvUsername.setText(user.getUsername());
      TextView tvRole = binding.tvRole;
      String role;
      if (user.isAdmin()) {
         role = "Admin";
      } else {
         role = "User";
      }

      tvRole.setText(role);
      TextView tvPerms = binding.tvPerms;
      // Letters are added in a fixed R, W, L order, so a user with read and list access shows
      // "R/L", and a user with none shows empty text.
      ListBuilder<String> permissions = new ListBuilder<>();
      if (user.getCanRead()) {
         permissions.add("R");
      }

      if (user.getCanWrite()) {
         permissions.add("W");
      }

      if (user.getCanList()) {
         permissions.add("L");
      }

      // Finish building the permission list before joining it
      List<String> built = permissions.build();

      // A limit of -1 means no truncation, so the "..." marker is never shown.
      tvPerms.setText(CollectionsKt.joinToString(built, "/", "", "", -1, "...", null));
      // Listeners are set again on every bind because a recycled holder's buttons would otherwise
      // still point at the user of an earlier row.
      binding.btnEdit.setOnClickListener(new UserClickListener(this, 0, user));
      binding.btnDelete.setOnClickListener(new ArgClickListener(this, 1, user));
   }

   public static void onEditClicked(UserAdapter adapter, User user, View view) {
      editUser(adapter, user, view);
   }

   public static void onDeleteClicked(UserAdapter adapter, User user, View view) {
      deleteUser(adapter, user, view);
   }

   private static void editUser(UserAdapter adapter, User user, View view) {
      adapter.onEdit.invoke(user);
   }

   private static void deleteUser(UserAdapter adapter, User user, View view) {
      adapter.onDelete.invoke(user);
   }

   public final void updateUsers(List<User> newUsers) {
      this.users.clear();
      this.users.addAll(newUsers);
      // No per-item change is reported, so every visible row is bound again.
      this.notifyDataSetChanged();
   }

   /**
    * Keeps the row binding so onBindViewHolder can reach the row's views directly.
    */
   public final class VH extends RecyclerView.ViewHolder {
      private final ItemUserBinding binding;

      public VH(ItemUserBinding binding) {
         super(binding.getRoot());
         this.binding = binding;
      }

      public final ItemUserBinding getBinding() {
         return this.binding;
      }
   }
}
