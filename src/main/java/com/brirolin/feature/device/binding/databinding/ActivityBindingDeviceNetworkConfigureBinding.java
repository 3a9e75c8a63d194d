/*
 * Gives typed access to the two views of activity_binding_device_network_configure, the back image
 * and the searchText label, plus the LinearLayout root returned by getRoot. inflate creates the
 * tree from the layout and delegates to bind. bind fails on the first absent view instead of
 * returning a partly filled binding.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.feature.device.binding.R;

/**
 * Holds the views of activity_binding_device_network_configure. Each field is non-null after bind.
 */
public final class ActivityBindingDeviceNetworkConfigureBinding implements ViewBinding {
  /**
   * The same view bind was given, kept so getRoot can return it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView searchText;

  private ActivityBindingDeviceNetworkConfigureBinding(@NonNull LinearLayout rootView, @NonNull ImageView back, @NonNull TextView searchText) {
    this.rootView = rootView;
    this.back = back;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceNetworkConfigureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityBindingDeviceNetworkConfigureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_binding_device_network_configure, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceNetworkConfigureBinding bind(@NonNull View rootView) {
    int id;
    // A missing view makes break skip the constructor call, leaving id on the unfound view. For
    // example, if back exists but search_text does not, the message names search_text.
    missingId: {
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.search_text;
      TextView searchText = rootView.findViewById(id);
      if (searchText == null) {
        break missingId;
      }

      return new ActivityBindingDeviceNetworkConfigureBinding((LinearLayout) rootView, back, searchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
