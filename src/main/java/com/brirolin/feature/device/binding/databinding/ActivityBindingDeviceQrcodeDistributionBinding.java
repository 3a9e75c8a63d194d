/*
 * Wraps the QR-code distribution layout in a holder with one final field per required child view,
 * so callers don't look children up by id. Both inflate overloads build the view tree and pass its
 * root to bind. bind finds the five children in a fixed order and calls the private constructor
 * only when all of them exist. bind can also wrap a tree inflated elsewhere, if its root is a
 * RelativeLayout.
 */
package com.brirolin.feature.device.binding.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.brirolin.base.ui.design.BasicNavigationPageTop;
import com.brirolin.feature.device.binding.R;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;

public final class ActivityBindingDeviceQrcodeDistributionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottpmOp;

  @NonNull
  public final RelativeLayout noScanResult;

  @NonNull
  public final RelativeLayout otherBindingType;

  @NonNull
  public final QrCodeRecognitionView qrCodeScanView;

  @NonNull
  public final BasicNavigationPageTop topNavigation;

  private ActivityBindingDeviceQrcodeDistributionBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottpmOp, @NonNull RelativeLayout noScanResult,
      @NonNull RelativeLayout otherBindingType, @NonNull QrCodeRecognitionView qrCodeScanView,
      @NonNull BasicNavigationPageTop topNavigation) {
    this.rootView = rootView;
    this.bottpmOp = bottpmOp;
    this.noScanResult = noScanResult;
    this.otherBindingType = otherBindingType;
    this.qrCodeScanView = qrCodeScanView;
    this.topNavigation = topNavigation;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout attributes have nothing to resolve against, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to supply layout parameters for the root; attaching is left to
    // addView below, so the result is always the layout's own root and never the parent.
    View root = inflater.inflate(R.layout.activity_binding_device_qrcode_distribution, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBindingDeviceQrcodeDistributionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; its id is reported below.
    int id;
    missingId: {
      id = R.id.bottpm_op;
      LinearLayout bottpmOp = rootView.findViewById(id);
      if (bottpmOp == null) {
        break missingId;
      }

      id = R.id.no_scan_result;
      RelativeLayout noScanResult = rootView.findViewById(id);
      if (noScanResult == null) {
        break missingId;
      }

      id = R.id.other_binding_type;
      RelativeLayout otherBindingType = rootView.findViewById(id);
      if (otherBindingType == null) {
        break missingId;
      }

      id = R.id.qr_code_scan;
      QrCodeRecognitionView qrCodeScanView = rootView.findViewById(id);
      if (qrCodeScanView == null) {
        break missingId;
      }

      id = R.id.top;
      BasicNavigationPageTop topNavigation = rootView.findViewById(id);
      if (topNavigation == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a RelativeLayout, even when
      // every id was found.
      return new ActivityBindingDeviceQrcodeDistributionBinding((RelativeLayout) rootView, bottpmOp,
          noScanResult, otherBindingType, qrCodeScanView, topNavigation);
    }
    // id still holds the lookup that broke out. For example, if bottpm_op is found but
    // no_scan_result is not, the message names no_scan_result in the package:type/entry form from
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
