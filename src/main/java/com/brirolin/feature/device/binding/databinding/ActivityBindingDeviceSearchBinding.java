/*
 * Wraps the device search layout in a holder whose root is a LinearLayout and whose six required
 * children are public final fields. The inflate overloads inflate that layout and pass the root to
 * bind. bind resolves each child with findViewById in a fixed order and throws at the first one
 * missing, so a caller never gets a partly filled holder. The constructor is private, so bind is
 * the only way to create an instance.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final TextView deviceNotFound;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final TextView searchText;

  @NonNull
  public final TextView titleText;

  private ActivityBindingDeviceSearchBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backImage, @NonNull TextView deviceNotFound,
      @NonNull RecyclerView list, @NonNull FrameLayout loadingLayout,
      @NonNull TextView searchText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.deviceNotFound = deviceNotFound;
    this.list = list;
    this.loadingLayout = loadingLayout;
    this.searchText = searchText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form never attaches the root to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the parent supply layout parameters,
    // while the method still returns the layout's own root.
    View root = inflater.inflate(R.layout.activity_binding_device_search, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if parent is null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceSearchBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.back;
      // findViewById searches rootView and its descendants and returns the first match. A
      // duplicated id in the layout therefore binds whichever view is found first.
      ImageView backImage = rootView.findViewById(id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.device_not_found;
      TextView deviceNotFound = rootView.findViewById(id);
      if (deviceNotFound == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new ActivityBindingDeviceSearchBinding((LinearLayout) rootView, backImage,
          deviceNotFound, list, loadingLayout, searchText, titleText);
    }
    // If back is found but device_not_found is not, id is R.id.device_not_found when control
    // reaches here, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
