/*
 * Keeps user accounts as one JSON string under "users_json" in a private preferences file named
 * "users", and reads or rewrites the whole list on every change. getUsers decodes the list with
 * Gson and falls back to a single built-in "admin" account when nothing is stored or decoding
 * fails. addUser and removeUser edit a copy of that list and write it back through saveUsers.
 * Passwords are stored as lowercase hex SHA-256 digests; authenticate hashes the given password
 * and compares it with each stored hash, and authenticateBasic unpacks an HTTP Basic header into a
 * name and password for it.
 */
package com.norvabex.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UserManager {
  private final Context context;

  private final SharedPreferences prefs;

  private final Gson gson;

  /**
   * Replaces any stored users with the same username, so the name is unique after the call, and
   * puts the new user at the end; e.g. [a, b, a] plus a' becomes [b, a'].
   */
  public final void addUser(User user) {
    List usersCopy = CollectionsKt.toMutableList(getUsers());

    // Drop every existing user with the same name, compacting the list in place
    int kept = 0;
    // kept counts the survivors, and each survivor is shifted down to index kept, so indices
    // 0..kept-1 end up holding the other users in their original order.
    int lastIndex = usersCopy.size() - 1;
    for (int index = 0; index <= lastIndex; index++) {
      Object existing = usersCopy.get(index);
      if (Intrinsics.areEqual(((User) existing).getUsername(), user.getUsername())) {
        continue;
      }
      if (kept != index) {
        usersCopy.set(kept, existing);
      }
      kept++;
    }

    if (kept < usersCopy.size()) {
      // Removes the leftover tail from the back so that no element shifts while indices are being
      // removed.
      for (int index = usersCopy.size() - 1; index >= kept; index--) {
        usersCopy.remove(index);
      }
    }

    usersCopy.add(user);

    saveUsers(usersCopy);
  }

  public final List<User> getUsers() {
    List<User> defaultUsers;
    String json = prefs.getString("users_json", null);

    // The defaults are returned but not saved, so they are only written once some later save
    // stores a list derived from them.
    if (json == null) {
      defaultUsers = defaultUsers();
    } else {
      try {
        // The anonymous TypeToken subclass captures the generic list type, so Gson builds User
        // objects rather than generic maps.
        Type typeObj = new TypeToken<List<? extends User>>() {}.getType();
        Gson gson = this.gson;
        Object object = gson.fromJson(json, TypeToken.get(typeObj));
        defaultUsers = (List<User>) object;
      } catch (Exception e) {
        // When the JSON is corrupt, only the admin default is returned, and the next addUser or
        // removeUser overwrites the stored data with a list based on it.
        defaultUsers = defaultUsers();
      }
    }

    return defaultUsers;
  }

  private final List<User> defaultUsers() {
    String hash = hashPassword("admin");

    return CollectionsKt.listOf(
        new User("admin", hash, true, true, true, true));
  }

  public final String hashPassword(String password) {
    try {
      MessageDigest md = MessageDigest.getInstance("SHA-256");
      byte[] digest =
          md.digest(
              password.getBytes(Charsets.UTF_8));

      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        // The 32 digest bytes each become two hex digits, giving 64 characters; "%02x" prints a
        // negative byte as its unsigned value, so -1 becomes "ff".
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Throwable thrown) {
      // MessageDigest.getInstance declares a checked exception, and rethrow passes it on
      // unwrapped.
      throw rethrow(thrown);
    }
  }

  /**
   * Hashes once before the scan, then returns the first user whose name and hash both match, or
   * null if none match.
   */
  public final User authenticate(String username, String password) {
    User user;

    String hash = hashPassword(password);
    Iterator<User> iterator = getUsers().iterator();

    do {
      if (!iterator.hasNext()) {
        return null;
      }

      user = iterator.next();
    } while (!Intrinsics.areEqual(user.getUsername(), username) || !Intrinsics.areEqual(user.getPasswordHash(), hash));

    return user;
  }

  public final User authenticateBasic(String authHeader) {
    // The prefix check ignores case, and substring(6) drops exactly the six characters of "Basic
    // ".
    if (!StringsKt.startsWith(authHeader, "Basic ", true)) {
      return null;
    } else {
      try {
        String encoded = authHeader.substring(6);
        byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
        String credentials = new String(decoded, Charsets.UTF_8);
        // Splits at the first colon, so the password may contain colons: "bob:a:b" gives user
        // "bob" and password "a:b".
        int indexOfFirst = StringsKt.indexOf(credentials, ':', 0, false);

        if (indexOfFirst < 0) {
          return null;
        } else {
          String username = credentials.substring(0, indexOfFirst);
          String password = credentials.substring(indexOfFirst + 1);

          return this.authenticate(username, password);
        }
      } catch (Exception error) {
        return null;
      }
    }
  }

  /**
   * Removes every entry with that name, and saves even when nothing matched.
   */
  public final void removeUser(String username) {
    List<User> users = this.getUsers();
    ArrayList<User> remaining = new ArrayList<>();

    for (User user : users) {
      if (!Intrinsics.areEqual(user.getUsername(), username)) {
        remaining.add(user);
      }
    }

    this.saveUsers(remaining);
  }

  public final void saveUsers(List<User> users) {
    // apply() updates the in-memory preferences at once, so a getUsers call right after this
    // already sees the new list.
    prefs.edit().putString("users_json", gson.toJson(users)).apply();
  }

  public UserManager(Context context) {
    super();

    this.context = context;
    prefs = context.getSharedPreferences("users", Context.MODE_PRIVATE);
    gson = new Gson();
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Because of erasure, the cast does not check at runtime; the RuntimeException return type
    // lets callers write "throw rethrow(...)" so the compiler treats the call as ending the
    // method.
    throw (T) thrown;
  }
}
