package util;

import android.view.View;
import android.view.ViewGroup;

/** Lookup used by the view bindings. */
public final class CoreUtils {
    private CoreUtils() {
    }

    /**
     * Returns the view with the given id below the root, searching each child's subtree in order,
     * or null when the root is not a ViewGroup or no child holds the id.
     */
    public static View findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
