/*
 * Builds styled, clickable text for tips and legal-agreement links. createTipSpannable and
 * createAgreementSpannable find localized phrases in the given text and wrap the first occurrence
 * of each in a ClickableSpan plus a ForegroundColorSpan in the link color. replaceUrlSpans copies
 * existing text and, through applyUrlSpan, adds a ClickableSpan over every URLSpan; these open the
 * user agreement or privacy policy through the router component.
 */
package com.tg.appcommon.android;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.module.appcommon.R;
import com.tg.appcommon.router.ModuleComponents;
import com.tg.appcommon.router.ModuleProvider;

public class WebPageHelper {

    public static SpannableString createTipSpannable(String src, View.OnClickListener clickListener){
        SpannableString privacySpannable = new SpannableString(src);
        String corText = ResourceUtil.getString(R.string.text_message_tip_click);
        // Only the first occurrence is styled. The check below needs a positive index, so a phrase
        // at index 0 is left plain, as is a missing one (-1).
        int pos1 = src.indexOf(corText);
        TgLogger.debugLegacy("pos1 == " + pos1);

        if (pos1 > 0){
            privacySpannable.setSpan( new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // With a null listener the span is still styled, but clicks do nothing.
                    if(clickListener != null){
                        clickListener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_link));
                    // No underline here, unlike the agreement links.
                    ds.setUnderlineText(false);
                }
            }, pos1, pos1 + corText.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置字体颜色
            privacySpannable.setSpan(new ForegroundColorSpan(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_link)),
                    pos1, pos1 + corText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return privacySpannable;
    }

    /**
     * The URLSpan stays attached; a ClickableSpan is added over the same range with the same
     * flags. Its click chooses the page from the URL text.
     */
    public static void applyUrlSpan(Activity activity, SpannableStringBuilder builder, URLSpan span){
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int spansFlags = builder.getSpanFlags(span);
        ClickableSpan clickableSpan = new ClickableSpan(){
            @Override
            public void onClick(@NonNull View widget) {
                String s = span.getURL();
                TgLogger.debugLegacy("showProtocol1 " + s);
                ModuleComponents.RouterComponent router = ModuleProvider.getRouterComponent();
                // "user" is tested first, so a URL containing both words opens protocol 1. A URL
                // containing neither does nothing on click.
                if(s.contains("user")){
                    router.showProtocol(activity, 1);
                }else if(s.contains("privacy")){
                    router.showProtocol(activity, 0);
                }
            }
        };

        builder.setSpan(clickableSpan, start, end, spansFlags);
    }

    public static SpannableString createAgreementSpannable(String src, Activity activity){

        SpannableString privacySpannable = new SpannableString(src);
        // 获取 "用户协议" "隐私政策" 的字符串
        String corText = ResourceUtil.getString(R.string.user_agreement);
        String otherText = ResourceUtil.getString(R.string.privacy_policy);

        // Each phrase is searched separately, so one can be linked even when the other is missing.
        int pos1 = src.indexOf(corText);
        int pos2 = src.indexOf(otherText);

        if (pos1 > 0){
            privacySpannable.setSpan( new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    ModuleProvider.getRouterComponent().showProtocol(activity, 1);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_link));
                    ds.setUnderlineText(true);
                }
            }, pos1, pos1 + corText.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置字体颜色
            privacySpannable.setSpan(new ForegroundColorSpan(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_link)),
                    pos1, pos1 + corText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }

        // Same positive-index rule as for pos1; this link opens protocol 0, where the first opens
        // 1.
        if(pos2 > 0){
            privacySpannable.setSpan( new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    ModuleProvider.getRouterComponent().showProtocol(activity, 0);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_link));
                    ds.setUnderlineText(true);
                }
            }, pos2, pos2 + otherText.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置字体颜色
            privacySpannable.setSpan(new ForegroundColorSpan(ResourceUtil.getResources().getColor(R.color.global_customize_fixed_color_link)),
                    pos2, pos2 + otherText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return privacySpannable;
    }

    public static CharSequence replaceUrlSpans(Activity activity, Spanned spanned) {
        // The builder copies the text and its spans, so the given Spanned is left unchanged.
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(spanned);
        // The array is taken before the loop, so only the original URLSpans are processed.
        URLSpan[] urls = ssBuilder.getSpans(0, spanned.length(), URLSpan.class);

        for (URLSpan span : urls) {
            applyUrlSpan(activity, ssBuilder, span);
        }
        return ssBuilder;
    }

}
