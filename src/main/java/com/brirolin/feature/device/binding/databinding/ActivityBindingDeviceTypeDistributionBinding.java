/*
 * Wraps the device type distribution layout, whose root is a LinearLayout, in a holder with three
 * required children: a list, a title and a navigation bar. The inflate overloads build the tree
 * from that layout and hand the root to bind. bind looks up each child in turn and either builds
 * the holder or throws naming the first id it could not find.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;

public final class ActivityBindingDeviceTypeDistributionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView typeList;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final BasicNavigationPageTop topNavigation;

  private ActivityBindingDeviceTypeDistributionBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView typeList, @NonNull TextView titleText,
      @NonNull BasicNavigationPageTop topNavigation) {
    this.rootView = rootView;
    this.typeList = typeList;
    this.titleText = titleText;
    this.topNavigation = topNavigation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceTypeDistributionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses no parent, so nothing is attached and the root gets no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceTypeDistributionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left false here and done by addView below, so the layout's own root is what
    // gets bound.
    View root = inflater.inflate(R.layout.activity_binding_device_type_distribution, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceTypeDistributionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.list;
      RecyclerView typeList = rootView.findViewById(id);
      if (typeList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop topNavigation = rootView.findViewById(id);
      if (topNavigation == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound tree's root is not a LinearLayout.
      return new ActivityBindingDeviceTypeDistributionBinding((LinearLayout) rootView, typeList,
          titleText, topNavigation);
    }
    // For example, if list and title are found but top is missing, id is R.id.top and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
