/*
 * Binds every view of the device call screen's layout to a typed field, so callers reach each one
 * without repeated lookups. Callers get an instance from inflate, which inflates the layout and
 * hands the root to bind, or call bind directly on a root they already have. bind looks up each
 * required child by resource ID in a fixed order and stops at the first one absent, reporting that
 * ID's resource name in a NullPointerException. Only when every view is found does it call the
 * private constructor, which just stores the references. The root must be a ConstraintLayout,
 * because bind casts it.
 */
package com.brirolin.module.device.call.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldefen.view.PlayerTopInfoView;
import com.brirolin.module.device.call.R;

/**
 * All fields are final and set once in the constructor, so an instance belongs to exactly one
 * inflated view tree; inflating the layout again needs a new binding.
 */
public final class BrirolinActivityDeviceCallBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object as constraintRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field below is filled by bind from the R.id of the same name. A view found
   * under that ID but of another class fails with ClassCastException at the assignment in bind,
   * not with the missing-view error.
   */
  @NonNull
  public final ImageView answeredLayoutRightIv;

  @NonNull
  public final TextView answeredLayoutRightTv;

  @NonNull
  public final ConstraintLayout bottomAnsweredLayout;

  @NonNull
  public final ImageView bottomAnsweredLayoutHangup;

  @NonNull
  public final ImageView bottomAnsweredLayoutMicrophoneIv;

  @NonNull
  public final TextView bottomAnsweredLayoutMicrophoneTv;

  @NonNull
  public final FrameLayout bottomContainer;

  @NonNull
  public final RelativeLayout bottomRingingLayout;

  @NonNull
  public final ImageView bottomRingingLayoutAnswerBtn;

  @NonNull
  public final TextView bottomRingingLayoutAnswerTv;

  @NonNull
  public final ImageView bottomRingingLayoutHangupBtn;

  @NonNull
  public final TextView bottomRingingLayoutHangupTv;

  @NonNull
  public final Button bottomTumbleBtn;

  @NonNull
  public final Button bottomTumbleBtnCancel;

  @NonNull
  public final LinearLayout bottomTumbleLayout;

  /**
   * Looked up the same way as the framework views, so the view at camera_player_top_info in the
   * layout must be a PlayerTopInfoView or a subclass of it.
   */
  @NonNull
  public final PlayerTopInfoView cameraPlayerTopInfo;

  @NonNull
  public final TextView chattingDurationTv;

  @NonNull
  public final ImageView coverPlaceholder;

  @NonNull
  public final FrameLayout loadingLayout;

  @NonNull
  public final TextView loadingStatusTv;

  @NonNull
  public final TextView networkErrorTips;

  @NonNull
  public final FrameLayout playerViewContainer;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final TextView sessionEndsCountDownTv;

  @NonNull
  public final TextView textDoorbellRing;

  @NonNull
  public final FrameLayout topMediaPlayLayout;

  @NonNull
  public final TextView tvTumbleDeviceName;

  @NonNull
  public final TextView tvWaitForAnswer;

  /**
   * Not found by ID: bind gets it by casting the root itself, so it always refers to the same
   * object as rootView.
   */
  @NonNull
  public final ConstraintLayout constraintRoot;

  @NonNull
  public final ImageView videoCover;

  /**
   * Only bind calls this. Many parameters share a type, such as the TextViews and ImageViews, so
   * swapping two arguments would still compile but point the fields at the wrong views; keep the
   * argument order in bind matched to this list.
   */
  private BrirolinActivityDeviceCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView answeredLayoutRightIv, @NonNull TextView answeredLayoutRightTv,
      @NonNull ConstraintLayout bottomAnsweredLayout, @NonNull ImageView bottomAnsweredLayoutHangup,
      @NonNull ImageView bottomAnsweredLayoutMicrophoneIv,
      @NonNull TextView bottomAnsweredLayoutMicrophoneTv, @NonNull FrameLayout bottomContainer,
      @NonNull RelativeLayout bottomRingingLayout, @NonNull ImageView bottomRingingLayoutAnswerBtn,
      @NonNull TextView bottomRingingLayoutAnswerTv, @NonNull ImageView bottomRingingLayoutHangupBtn,
      @NonNull TextView bottomRingingLayoutHangupTv, @NonNull Button bottomTumbleBtn,
      @NonNull Button bottomTumbleBtnCancel, @NonNull LinearLayout bottomTumbleLayout,
      @NonNull PlayerTopInfoView cameraPlayerTopInfo, @NonNull TextView chattingDurationTv,
      @NonNull ImageView coverPlaceholder, @NonNull FrameLayout loadingLayout,
      @NonNull TextView loadingStatusTv, @NonNull TextView networkErrorTips,
      @NonNull FrameLayout playerViewContainer, @NonNull ProgressBar progressView,
      @NonNull TextView sessionEndsCountDownTv, @NonNull TextView textDoorbellRing,
      @NonNull FrameLayout topMediaPlayLayout, @NonNull TextView tvTumbleDeviceName,
      @NonNull TextView tvWaitForAnswer, @NonNull ConstraintLayout constraintRoot,
      @NonNull ImageView videoCover) {
    this.rootView = rootView;
    this.answeredLayoutRightIv = answeredLayoutRightIv;
    this.answeredLayoutRightTv = answeredLayoutRightTv;
    this.bottomAnsweredLayout = bottomAnsweredLayout;
    this.bottomAnsweredLayoutHangup = bottomAnsweredLayoutHangup;
    this.bottomAnsweredLayoutMicrophoneIv = bottomAnsweredLayoutMicrophoneIv;
    this.bottomAnsweredLayoutMicrophoneTv = bottomAnsweredLayoutMicrophoneTv;
    this.bottomContainer = bottomContainer;
    this.bottomRingingLayout = bottomRingingLayout;
    this.bottomRingingLayoutAnswerBtn = bottomRingingLayoutAnswerBtn;
    this.bottomRingingLayoutAnswerTv = bottomRingingLayoutAnswerTv;
    this.bottomRingingLayoutHangupBtn = bottomRingingLayoutHangupBtn;
    this.bottomRingingLayoutHangupTv = bottomRingingLayoutHangupTv;
    this.bottomTumbleBtn = bottomTumbleBtn;
    this.bottomTumbleBtnCancel = bottomTumbleBtnCancel;
    this.bottomTumbleLayout = bottomTumbleLayout;
    this.cameraPlayerTopInfo = cameraPlayerTopInfo;
    this.chattingDurationTv = chattingDurationTv;
    this.coverPlaceholder = coverPlaceholder;
    this.loadingLayout = loadingLayout;
    this.loadingStatusTv = loadingStatusTv;
    this.networkErrorTips = networkErrorTips;
    this.playerViewContainer = playerViewContainer;
    this.progressView = progressView;
    this.sessionEndsCountDownTv = sessionEndsCountDownTv;
    this.textDoorbellRing = textDoorbellRing;
    this.topMediaPlayLayout = topMediaPlayLayout;
    this.tvTumbleDeviceName = tvTumbleDeviceName;
    this.tvWaitForAnswer = tvWaitForAnswer;
    this.constraintRoot = constraintRoot;
    this.videoCover = videoCover;
  }

  /**
   * Returns the outermost view of the layout, the same view that was passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the layout_* attributes on the layout's root element have no parent to
   * resolve against and the root is never attached anywhere.
   */
  @NonNull
  public static BrirolinActivityDeviceCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, or parent.addView below
   * throws NullPointerException.
   */
  @NonNull
  public static BrirolinActivityDeviceCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, even when the caller asks to attach.
    // LayoutInflater would otherwise return the parent instead of the layout root, and bind needs
    // the layout root. The parent is still passed so the root's layout parameters are built for
    // that parent type.
    View root = inflater.inflate(R.layout.brirolin_activity_device_call, parent, false);
    // Attaching by hand after inflation gives the same end state as inflating with attach set to
    // true, while keeping the returned view the layout root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any already inflated copy of this layout. Every lookup must succeed before a binding
   * is returned, so a partial binding never escapes.
   */
  @NonNull
  public static BrirolinActivityDeviceCallBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress, so after a break it names exactly the view that was
    // missing.
    int id;
    // Any break from this labeled block skips the constructor call and drops to the error path
    // after it. Normal completion never reaches that path, because the block ends in a return.
    missingId: {
      // ViewBindings.findChildViewById searches within the root's children, so it returns null
      // when the ID is absent. The lookups run in this order, and the first absent ID wins: if
      // both loading_layout and video_cover were missing, the message would name loading_layout.
      id = R.id.answered_layout_right_iv;
      ImageView answeredLayoutRightIv = ViewBindings.findChildViewById(rootView, id);
      if (answeredLayoutRightIv == null) {
        break missingId;
      }

      id = R.id.answered_layout_right_tv;
      TextView answeredLayoutRightTv = ViewBindings.findChildViewById(rootView, id);
      if (answeredLayoutRightTv == null) {
        break missingId;
      }

      id = R.id.bottom_answered_layout;
      ConstraintLayout bottomAnsweredLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredLayout == null) {
        break missingId;
      }

      id = R.id.bottom_answered_layout_hangup;
      ImageView bottomAnsweredLayoutHangup = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredLayoutHangup == null) {
        break missingId;
      }

      id = R.id.bottom_answered_layout_microphone_iv;
      ImageView bottomAnsweredLayoutMicrophoneIv = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredLayoutMicrophoneIv == null) {
        break missingId;
      }

      id = R.id.bottom_answered_layout_microphone_tv;
      TextView bottomAnsweredLayoutMicrophoneTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomAnsweredLayoutMicrophoneTv == null) {
        break missingId;
      }

      id = R.id.bottom_container;
      FrameLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_layout;
      RelativeLayout bottomRingingLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingLayout == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_layout_answer_btn;
      ImageView bottomRingingLayoutAnswerBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingLayoutAnswerBtn == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_layout_answer_tv;
      TextView bottomRingingLayoutAnswerTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingLayoutAnswerTv == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_layout_hangup_btn;
      ImageView bottomRingingLayoutHangupBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingLayoutHangupBtn == null) {
        break missingId;
      }

      id = R.id.bottom_ringing_layout_hangup_tv;
      TextView bottomRingingLayoutHangupTv = ViewBindings.findChildViewById(rootView, id);
      if (bottomRingingLayoutHangupTv == null) {
        break missingId;
      }

      id = R.id.bottom_tumble_btn;
      Button bottomTumbleBtn = ViewBindings.findChildViewById(rootView, id);
      if (bottomTumbleBtn == null) {
        break missingId;
      }

      id = R.id.bottom_tumble_btn_cancel;
      Button bottomTumbleBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (bottomTumbleBtnCancel == null) {
        break missingId;
      }

      id = R.id.bottom_tumble_layout;
      LinearLayout bottomTumbleLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomTumbleLayout == null) {
        break missingId;
      }

      id = R.id.camera_player_top_info;
      PlayerTopInfoView cameraPlayerTopInfo = ViewBindings.findChildViewById(rootView, id);
      if (cameraPlayerTopInfo == null) {
        break missingId;
      }

      id = R.id.chatting_duration_tv;
      TextView chattingDurationTv = ViewBindings.findChildViewById(rootView, id);
      if (chattingDurationTv == null) {
        break missingId;
      }

      id = R.id.cover_placeholder;
      ImageView coverPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (coverPlaceholder == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      FrameLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loading_status_tv;
      TextView loadingStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (loadingStatusTv == null) {
        break missingId;
      }

      id = R.id.network_error_tips;
      TextView networkErrorTips = ViewBindings.findChildViewById(rootView, id);
      if (networkErrorTips == null) {
        break missingId;
      }

      id = R.id.player_view_container;
      FrameLayout playerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerViewContainer == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.session_ends_count_down_tv;
      TextView sessionEndsCountDownTv = ViewBindings.findChildViewById(rootView, id);
      if (sessionEndsCountDownTv == null) {
        break missingId;
      }

      id = R.id.text_doorbell_ring;
      TextView textDoorbellRing = ViewBindings.findChildViewById(rootView, id);
      if (textDoorbellRing == null) {
        break missingId;
      }

      id = R.id.top_media_play_layout;
      FrameLayout topMediaPlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (topMediaPlayLayout == null) {
        break missingId;
      }

      id = R.id.tv_tumble_device_name;
      TextView tvTumbleDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvTumbleDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_wait_for_answer;
      TextView tvWaitForAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitForAnswer == null) {
        break missingId;
      }

      // This cast does not touch id, so it does not affect which view the error names. If the root
      // is not a ConstraintLayout, it throws ClassCastException here, after every earlier lookup
      // has already succeeded.
      ConstraintLayout constraintRoot = (ConstraintLayout) rootView;

      id = R.id.video_cover;
      ImageView videoCover = ViewBindings.findChildViewById(rootView, id);
      if (videoCover == null) {
        break missingId;
      }

      // Casts rootView again for the private root field; both this argument and constraintRoot end
      // up as the same object.
      return new BrirolinActivityDeviceCallBinding((ConstraintLayout) rootView, answeredLayoutRightIv,
          answeredLayoutRightTv, bottomAnsweredLayout, bottomAnsweredLayoutHangup,
          bottomAnsweredLayoutMicrophoneIv, bottomAnsweredLayoutMicrophoneTv, bottomContainer,
          bottomRingingLayout, bottomRingingLayoutAnswerBtn, bottomRingingLayoutAnswerTv,
          bottomRingingLayoutHangupBtn, bottomRingingLayoutHangupTv, bottomTumbleBtn,
          bottomTumbleBtnCancel, bottomTumbleLayout, cameraPlayerTopInfo, chattingDurationTv,
          coverPlaceholder, loadingLayout, loadingStatusTv, networkErrorTips, playerViewContainer,
          progressView, sessionEndsCountDownTv, textDoorbellRing, topMediaPlayLayout,
          tvTumbleDeviceName, tvWaitForAnswer, constraintRoot, videoCover);
    }
    // Reached only through a break, with id still set to the failed lookup. getResourceName turns
    // the int into the readable package:id/entry form, for example one ending in
    // id/tv_wait_for_answer.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException rather than a dedicated exception type, so a caller that
    // wants to recover from a mismatched layout has to catch NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
