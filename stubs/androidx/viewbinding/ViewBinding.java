// Stand-in for androidx.viewbinding (not served by Maven Central): the member ActivityMainBinding calls.
package androidx.viewbinding;

import android.view.View;

/** A generated binding of a layout, which hands out the layout's root view. */
public interface ViewBinding {
  View getRoot();
}
