/*
 * Wraps a single row layout for a device binding group, rooted at a RelativeLayout, with four
 * required children: description, icon, arrow image and name. The inflate overloads inflate the
 * row and call bind on its root. bind resolves the four ids in order, then builds the holder or
 * throws naming the first missing one.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

public final class ItemDeviceBindingGroupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView descText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView imgAppArrow;

  @NonNull
  public final TextView nameText;

  private ItemDeviceBindingGroupBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView descText, @NonNull ImageView iconImage, @NonNull ImageView imgAppArrow,
      @NonNull TextView nameText) {
    this.rootView = rootView;
    this.descText = descText;
    this.iconImage = iconImage;
    this.imgAppArrow = imgAppArrow;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBindingGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached row. Without a parent, its root layout attributes have nothing to be
    // resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBindingGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here; attachment, when requested,
    // happens below. The returned binding always wraps the row root.
    View root = inflater.inflate(R.layout.item_device_binding_group, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBindingGroupBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.desc;
      TextView descText = rootView.findViewById(id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.icon;
      // Each lookup sets id first, so a failed search leaves id naming exactly that view.
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.img_app_arrow;
      ImageView imgAppArrow = rootView.findViewById(id);
      if (imgAppArrow == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ItemDeviceBindingGroupBinding((RelativeLayout) rootView, descText, iconImage,
          imgAppArrow, nameText);
    }
    // If desc and icon resolve but img_app_arrow does not, id is R.id.img_app_arrow, and name is
    // never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
