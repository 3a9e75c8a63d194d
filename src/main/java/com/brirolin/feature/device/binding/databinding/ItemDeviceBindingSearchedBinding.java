/*
 * Wraps a searched-device list row, giving typed access to its connect text, icon, identity text
 * and name text. inflate inflates the layout and defers to bind, which resolves the four views
 * under the root in order. The binding is built only when every view is present; otherwise bind
 * throws, naming the first missing ID.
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

public final class ItemDeviceBindingSearchedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView connectText;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView identityText;

  @NonNull
  public final TextView nameText;

  private ItemDeviceBindingSearchedBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView connectText, @NonNull ImageView iconImage, @NonNull TextView identityText,
      @NonNull TextView nameText) {
    this.rootView = rootView;
    this.connectText = connectText;
    this.iconImage = iconImage;
    this.identityText = identityText;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBindingSearchedBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent or attaching, which leaves the row's layout params
    // unset until a container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBindingSearchedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params while inflation stays unattached; addView then
    // attaches, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_device_binding_searched, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBindingSearchedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is reassigned before every lookup, so when the chain breaks it still holds the failing
    // ID, checked in the order connect, icon, identity, name.
    missingId: {
      id = R.id.connect;
      TextView connectText = rootView.findViewById(id);
      if (connectText == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.identity;
      TextView identityText = rootView.findViewById(id);
      if (identityText == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameText = rootView.findViewById(id);
      if (nameText == null) {
        break missingId;
      }

      return new ItemDeviceBindingSearchedBinding((RelativeLayout) rootView, connectText, iconImage,
          identityText, nameText);
    }
    // The resource name, rather than the raw integer, goes into the message so the missing view
    // can be traced in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
