/*
 * Wraps the Wi-Fi configuration layout, rooted at a RelativeLayout, in a holder that exposes nine
 * required children as final fields. These include the SSID and password inputs, a visibility
 * checkbox, a list toggle button and a RecyclerView. Both inflate overloads inflate the layout and
 * pass the root to bind. bind resolves the nine ids one after another and builds the holder only
 * when all are present. Any gap ends in an exception naming the first missing id.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceWifiConfigureBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final TextView descText;

  @NonNull
  public final Button next;

  @NonNull
  public final CheckBox passwordVisibility;

  @NonNull
  public final ImageButton showWifiList;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final RecyclerView wifiList;

  @NonNull
  public final EditText wifiPasswordEdit;

  @NonNull
  public final EditText wifiSsidEdit;

  private ActivityBindingDeviceWifiConfigureBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backImage, @NonNull TextView descText, @NonNull Button next,
      @NonNull CheckBox passwordVisibility, @NonNull ImageButton showWifiList,
      @NonNull TextView titleText, @NonNull RecyclerView wifiList, @NonNull EditText wifiPasswordEdit,
      @NonNull EditText wifiSsidEdit) {
    // Each parameter is stored in the field of the same name. The call in bind must pass arguments
    // in this order: several share a type, such as two EditTexts and two TextViews, so swapping
    // them compiles but binds the wrong views.
    this.rootView = rootView;
    this.backImage = backImage;
    this.descText = descText;
    this.next = next;
    this.passwordVisibility = passwordVisibility;
    this.showWifiList = showWifiList;
    this.titleText = titleText;
    this.wifiList = wifiList;
    this.wifiPasswordEdit = wifiPasswordEdit;
    this.wifiSsidEdit = wifiSsidEdit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceWifiConfigureBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceWifiConfigureBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters, and attaching is done separately below. This
    // keeps the returned root equal to the inflated layout root.
    View root = inflater.inflate(R.layout.activity_binding_device_wifi_configure, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceWifiConfigureBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.back;
      // Lookups follow the order back, desc, next, password_visibility, show_wifi_list, title,
      // wifi_list, wifi_password, wifi_ssid. Each one assigns id before searching, so the label
      // break always leaves id pointing at the failed lookup.
      ImageView backImage = rootView.findViewById(id);
      if (backImage == null) {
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

      id = R.id.password_visibility;
      CheckBox passwordVisibility = rootView.findViewById(id);
      if (passwordVisibility == null) {
        break missingId;
      }

      id = R.id.show_wifi_list;
      ImageButton showWifiList = rootView.findViewById(id);
      if (showWifiList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.wifi_list;
      RecyclerView wifiList = rootView.findViewById(id);
      if (wifiList == null) {
        break missingId;
      }

      id = R.id.wifi_password;
      EditText wifiPasswordEdit = rootView.findViewById(id);
      if (wifiPasswordEdit == null) {
        break missingId;
      }

      id = R.id.wifi_ssid;
      EditText wifiSsidEdit = rootView.findViewById(id);
      if (wifiSsidEdit == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a RelativeLayout.
      return new ActivityBindingDeviceWifiConfigureBinding((RelativeLayout) rootView, backImage,
          descText, next, passwordVisibility, showWifiList, titleText, wifiList, wifiPasswordEdit,
          wifiSsidEdit);
    }
    // If only wifi_ssid is absent, all eight earlier lookups succeed, id ends as R.id.wifi_ssid,
    // and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
