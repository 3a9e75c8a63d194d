/*
 * Gives typed access to the six views of activity_binding_device_prepare: the top navigation bar
 * of type BasicNavigationPageTop, title, desc, image, the checked CheckBox and the next button.
 * inflate builds the tree and calls bind. bind looks up each id once, in field order, and either
 * returns a binding holding all six or throws for the first one absent.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;

/**
 * Holds the views of activity_binding_device_prepare. Each field is non-null after bind.
 */
public final class ActivityBindingDevicePrepareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A custom view type that bind finds by id like the platform widgets. If the layout puts another
   * view type under R.id.top, the assignment in bind fails with a cast error.
   */
  @NonNull
  public final BasicNavigationPageTop top;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView desc;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CheckBox checked;

  @NonNull
  public final Button next;

  private ActivityBindingDevicePrepareBinding(@NonNull LinearLayout rootView, @NonNull BasicNavigationPageTop top, @NonNull TextView title, @NonNull TextView desc, @NonNull ImageView image, @NonNull CheckBox checked, @NonNull Button next) {
    this.rootView = rootView;
    this.top = top;
    this.title = title;
    this.desc = desc;
    this.image = image;
    this.checked = checked;
    this.next = next;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDevicePrepareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDevicePrepareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_binding_device_prepare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDevicePrepareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.top;
      // findViewById searches the root and all its descendants, so each of these views may sit at
      // any depth under the LinearLayout.
      BasicNavigationPageTop top = rootView.findViewById(id);
      if (top == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView desc = rootView.findViewById(id);
      if (desc == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.checked;
      CheckBox checked = rootView.findViewById(id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      // Every lookup has succeeded here, so each constructor argument is non-null. The root cast
      // requires the layout's top element to be a LinearLayout.
      return new ActivityBindingDevicePrepareBinding((LinearLayout) rootView, top, title, desc, image, checked, next);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
