/*
 * Binds the three views of the main activity layout to typed fields so callers need not look them
 * up by id. A caller either calls inflate, which inflates the layout and then hands the root to
 * bind, or calls bind on an already inflated root. bind finds the views in order, builds the
 * binding from them, and fails with the resource name of the first view it cannot find.
 */
package com.example.autosms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.autosms.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton grantButton;

  @NonNull
  public final MaterialButton settingsButton;

  @NonNull
  public final TextView statusText;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton grantButton,
      @NonNull MaterialButton settingsButton, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.grantButton = grantButton;
    this.settingsButton = settingsButton;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without parent layout parameters and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view separately lets the parent supply layout parameters
    // while attachment stays under this method's control; a true flag with a null parent fails in
    // addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so breaking out leaves id naming the view that
    // was missing.
    missingId: {
      id = R.id.grantButton;
      MaterialButton grantButton = ViewBindings.findChildViewById(rootView, id);
      if (grantButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      MaterialButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, grantButton, settingsButton,
          statusText);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
