/*
 * Static helpers that fetch strings and drawables from the application Resources obtained through
 * AppContextHolder, plus an empty drawable and an HTML-to-Spanned converter.
 */
package com.tg.appcommon.android;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class ResourceUtil {

  public static Resources getResources() {
    return AppContextHolder.getAppContext().getResources();
  }

  public static String getStringWithArgs(@StringRes int id, Object... args) {
    try {
      return getResources().getString(id, args);
    } catch (Throwable e) {
      return "";
    }
  }
  public static String getString(@StringRes int id) {
    try {
      return getResources().getString(id);
    } catch (Throwable e) {
      return "";
    }
  }

  @SuppressLint("UseCompatLoadingForDrawables")
  public static Drawable getDrawable(@DrawableRes int id) {
    return getResources().getDrawable(id);
  }

  public static Drawable createEmptyDrawable() {
    // A BitmapDrawable with no bitmap draws nothing; the casts select the constructor that takes
    // Resources and Bitmap.
    return new BitmapDrawable((Resources) null, (Bitmap) null);
  }

  public static class HtmlHelper {
    public static Spanned fromHtml(String html) {
      return Html.fromHtml(html);
    }
  }
}
