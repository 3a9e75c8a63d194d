/*
 * Wraps the Wi-Fi join layout, rooted at a RelativeLayout, in a holder with twelve required
 * children as final fields. Besides the password input, visibility checkbox, next button and two
 * alternative connection links, it includes an error block: a container, a title and two
 * subtitles. The inflate overloads inflate that layout and hand the root to bind. bind resolves
 * every id in sequence and constructs the holder only if all twelve exist. Otherwise it throws for
 * the first absent one.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceWifiJoinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView connectManual;

  @NonNull
  public final TextView connectViaOtherWay;

  @NonNull
  public final TextView descText;

  @NonNull
  public final RelativeLayout errorLayout;

  @NonNull
  public final TextView errorSubTitleText;

  @NonNull
  public final TextView errorSubTitle2Text;

  @NonNull
  public final TextView errorTitleText;

  @NonNull
  public final Button next;

  @NonNull
  public final CheckBox passwordVisibility;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText wifiPassword;

  private ActivityBindingDeviceWifiJoinBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView back, @NonNull TextView connectManual,
      @NonNull TextView connectViaOtherWay, @NonNull TextView descText,
      @NonNull RelativeLayout errorLayout, @NonNull TextView errorSubTitleText,
      @NonNull TextView errorSubTitle2Text, @NonNull TextView errorTitleText,
      @NonNull Button next, @NonNull CheckBox passwordVisibility,
      @NonNull TextView titleText, @NonNull EditText wifiPassword) {
    // Parameters map one-to-one onto the fields. Seven of the twelve views are TextViews, so the
    // argument order in bind is the only thing that keeps, for example, errorSubTitleText and
    // errorSubTitle2Text from being swapped.
    this.rootView = rootView;
    this.back = back;
    this.connectManual = connectManual;
    this.connectViaOtherWay = connectViaOtherWay;
    this.descText = descText;
    this.errorLayout = errorLayout;
    this.errorSubTitleText = errorSubTitleText;
    this.errorSubTitle2Text = errorSubTitle2Text;
    this.errorTitleText = errorTitleText;
    this.next = next;
    this.passwordVisibility = passwordVisibility;
    this.titleText = titleText;
    this.wifiPassword = wifiPassword;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceWifiJoinBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceWifiJoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here means the method returns the layout's own root, with layout parameters
    // taken from the parent when one is given.
    View root = inflater.inflate(R.layout.activity_binding_device_wifi_join, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceWifiJoinBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.back;
      // The twelve lookups run in the order the ids appear below. The first null stops the block,
      // and later ids are not checked at all.
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.connect_manual;
      TextView connectManual = rootView.findViewById(id);
      if (connectManual == null) {
        break missingId;
      }

      id = R.id.connect_via_other_way;
      TextView connectViaOtherWay = rootView.findViewById(id);
      if (connectViaOtherWay == null) {
        break missingId;
      }

      id = R.id.desc;
      TextView descText = rootView.findViewById(id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.error_layout;
      RelativeLayout errorLayout = rootView.findViewById(id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.error_sub_title;
      TextView errorSubTitleText = rootView.findViewById(id);
      if (errorSubTitleText == null) {
        break missingId;
      }

      // This id differs from error_sub_title above only by its suffix, so both must exist in the
      // layout as separate views.
      id = R.id.error_sub_title_2;
      TextView errorSubTitle2Text = rootView.findViewById(id);
      if (errorSubTitle2Text == null) {
        break missingId;
      }

      id = R.id.error_title;
      TextView errorTitleText = rootView.findViewById(id);
      if (errorTitleText == null) {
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

      id = R.id.title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.wifi_password;
      EditText wifiPassword = rootView.findViewById(id);
      if (wifiPassword == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The cast requires the root to be a
      // RelativeLayout.
      return new ActivityBindingDeviceWifiJoinBinding((RelativeLayout) rootView, back,
          connectManual, connectViaOtherWay, descText, errorLayout, errorSubTitleText,
          errorSubTitle2Text, errorTitleText, next, passwordVisibility, titleText,
          wifiPassword);
    }
    // For example, if every view but wifi_password is present, the eleven earlier lookups pass, id
    // is R.id.wifi_password, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
