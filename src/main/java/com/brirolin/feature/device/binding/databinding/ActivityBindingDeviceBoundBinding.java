/*
 * Inflates the bound-device layout and looks up its back image, owner text and two buttons by id.
 * It fails at once when any of them is absent. inflate always inflates without attaching, adds the
 * root to the parent itself when asked, and then hands the root to bind. bind looks up each view
 * in order and reports the first missing id in the error.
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
 * Holds the views of activity_binding_device_bound. Each field is non-null after bind.
 */
public final class ActivityBindingDeviceBoundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView owner;

  @NonNull
  public final Button bindAsNew;

  @NonNull
  public final Button requestShare;

  private ActivityBindingDeviceBoundBinding(@NonNull LinearLayout rootView, @NonNull ImageView back, @NonNull TextView owner, @NonNull Button bindAsNew, @NonNull Button requestShare) {
    this.rootView = rootView;
    this.back = back;
    this.owner = owner;
    this.bindAsNew = bindAsNew;
    this.requestShare = requestShare;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout's own root rather than the parent, which bind
    // then casts to LinearLayout.
    View root = inflater.inflate(R.layout.activity_binding_device_bound, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceBoundBinding bind(@NonNull View rootView) {
    int id;
    // In this labelled block, a missing view breaks out with id still holding its id, so the code
    // after the block can name the view that was absent.
    missingId: {
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.owner;
      TextView owner = rootView.findViewById(id);
      if (owner == null) {
        break missingId;
      }

      id = R.id.bind_as_new;
      Button bindAsNew = rootView.findViewById(id);
      if (bindAsNew == null) {
        break missingId;
      }

      id = R.id.request_share;
      Button requestShare = rootView.findViewById(id);
      if (requestShare == null) {
        break missingId;
      }

      // The cast is unchecked, so a layout whose root is not a LinearLayout throws
      // ClassCastException here.
      return new ActivityBindingDeviceBoundBinding((LinearLayout) rootView, back, owner, bindAsNew, requestShare);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
