/*
 * Gives typed access to the back image, desc text and setting button of the
 * activity_binding_device_permission layout. A binding comes only from inflate, which inflates and
 * then binds, or from bind on an existing tree. bind finds all three views or throws
 * NullPointerException naming the absent one.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

/**
 * Holds the views of activity_binding_device_permission. Each field is non-null after bind.
 */
public final class ActivityBindingDevicePermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView desc;

  @NonNull
  public final Button setting;

  /**
   * Only reached from bind after every lookup has succeeded, which is why each field can be marked
   * non-null.
   */
  private ActivityBindingDevicePermissionBinding(@NonNull LinearLayout rootView, @NonNull ImageView back, @NonNull TextView desc, @NonNull Button setting) {
    this.rootView = rootView;
    this.back = back;
    this.desc = desc;
    this.setting = setting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDevicePermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDevicePermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching. parent is still passed so the root gets
    // layout params matching it, and the addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.activity_binding_device_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDevicePermissionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.setting;
      Button setting = rootView.findViewById(id);
      if (setting == null) {
        break missingId;
      }

      return new ActivityBindingDevicePermissionBinding((LinearLayout) rootView, back, desc, setting);
    }
    // Reached only by break, when id holds the first unresolved id in the order back, desc,
    // setting.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
