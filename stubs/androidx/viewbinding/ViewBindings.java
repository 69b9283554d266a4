// Stand-in for androidx.viewbinding (not served by Maven Central): the member ActivityMainBinding calls.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/** Looks up a binding's views by id. */
public final class ViewBindings {
  private ViewBindings() {}

  /** The direct or deeper child of rootView with this id, or null; rootView itself is not matched. */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup group = (ViewGroup) rootView;
    for (int i = 0; i < group.getChildCount(); i++) {
      View found = group.getChildAt(i).findViewById(id);
      if (found != null) {
        return (T) found;
      }
    }
    return null;
  }
}
