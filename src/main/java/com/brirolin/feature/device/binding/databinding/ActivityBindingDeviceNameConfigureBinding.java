/*
 * Gives typed access to the views of the activity_binding_device_name_configure layout: the
 * deviceName text field, the list RecyclerView and the next button. Callers inflate the layout or
 * bind an existing tree, and either way a binding exists only once all three views are found.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

/**
 * Holds the views of activity_binding_device_name_configure. Each field is non-null after bind.
 */
public final class ActivityBindingDeviceNameConfigureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText deviceName;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final Button next;

  private ActivityBindingDeviceNameConfigureBinding(@NonNull LinearLayout rootView, @NonNull EditText deviceName, @NonNull RecyclerView list, @NonNull Button next) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.list = list;
    this.next = next;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceNameConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceNameConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_binding_device_name_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceNameConfigureBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in the order device_name, list, next. The first null ends the block and skips
    // construction, and the code after the block reports that id.
    missingId: {
      id = R.id.device_name;
      EditText deviceName = rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a tree whose root is another type throws
      // ClassCastException rather than the missing-view error.
      return new ActivityBindingDeviceNameConfigureBinding((LinearLayout) rootView, deviceName, list, next);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
