/*
 * Wraps the unsupported device type screen in a holder rooted at a RelativeLayout, with four
 * required children: back image, description, next button and title. The inflate overloads inflate
 * that layout and delegate to bind. bind fills the fields only if all four ids resolve, otherwise
 * it throws for the first one missing.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceTypeUnsupportedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView descText;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView titleText;

  private ActivityBindingDeviceTypeUnsupportedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView back, @NonNull TextView descText, @NonNull Button next,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.back = back;
    this.descText = descText;
    this.next = next;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceTypeUnsupportedBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceTypeUnsupportedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching gives the root layout parameters from the parent. The
    // addView below then attaches it, and the layout root is still what gets returned.
    View root = inflater.inflate(R.layout.activity_binding_device_type_unsupported, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceTypeUnsupportedBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.back;
      // Lookups run in the order back, desc, next, title. Only the first failure is reported, so
      // fixing one missing id can expose another on the next run.
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView descText = rootView.findViewById(id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout.
      return new ActivityBindingDeviceTypeUnsupportedBinding((RelativeLayout) rootView, back,
          descText, next, titleText);
    }
    // With back and desc present but next missing, id is R.id.next here, and the exception message
    // carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
