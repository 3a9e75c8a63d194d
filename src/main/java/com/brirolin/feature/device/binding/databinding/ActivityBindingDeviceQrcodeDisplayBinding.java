/*
 * Gives typed access to the views of activity_binding_device_qrcode_display: the back, qrcode and
 * animation images, the checkBox, the next button and the otherBindingType label. inflate builds
 * the tree and hands it to bind, which resolves each id once and returns only when all six are
 * present. A missing id ends in a NullPointerException that names it.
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

import com.brirolin.feature.device.binding.R;

/**
 * Holds the views of activity_binding_device_qrcode_display. Each field is non-null after bind.
 */
public final class ActivityBindingDeviceQrcodeDisplayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Three fields share the type ImageView, so they are told apart only by id: back, qrcode and
   * animation map to R.id.back, R.id.qrcode and R.id.animation.
   */
  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView qrcode;

  @NonNull
  public final ImageView animation;

  /**
   * The field name is the camel-case form of the id check_box, as otherBindingType is of
   * other_binding_type.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView otherBindingType;

  private ActivityBindingDeviceQrcodeDisplayBinding(@NonNull LinearLayout rootView, @NonNull ImageView back, @NonNull ImageView qrcode, @NonNull ImageView animation, @NonNull CheckBox checkBox, @NonNull Button next, @NonNull TextView otherBindingType) {
    this.rootView = rootView;
    this.back = back;
    this.qrcode = qrcode;
    this.animation = animation;
    this.checkBox = checkBox;
    this.next = next;
    this.otherBindingType = otherBindingType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but attachToRoot false, so the returned root is
    // the inflated layout itself and never parent. Attaching, when asked, happens on the next line
    // and requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_binding_device_qrcode_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDisplayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.qrcode;
      ImageView qrcode = rootView.findViewById(id);
      if (qrcode == null) {
        break missingId;
      }

      id = R.id.animation;
      ImageView animation = rootView.findViewById(id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.check_box;
      CheckBox checkBox = rootView.findViewById(id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = rootView.findViewById(id);
      if (next == null) {
        break missingId;
      }

      id = R.id.other_binding_type;
      TextView otherBindingType = rootView.findViewById(id);
      if (otherBindingType == null) {
        break missingId;
      }

      return new ActivityBindingDeviceQrcodeDisplayBinding((LinearLayout) rootView, back, qrcode, animation, checkBox, next, otherBindingType);
    }
    // If next is absent, for example, id is R.id.next at this point and the message ends with its
    // qualified name, of the form package:id/next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
