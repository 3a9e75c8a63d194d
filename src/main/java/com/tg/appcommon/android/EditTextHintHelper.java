package com.tg.appcommon.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

public class EditTextHintHelper {

  /**
   * set sized hint for EditText
   * @param editText the EditText to be set
   * @param size the size of hint to be set
   * @param hint tiny hint String
   */
  public static void setSizedHint(EditText editText, int size, String hint) {
    SpannableString ss = new SpannableString(hint);
    AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
    ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    editText.setHint(new SpannedString(ss));
  }

  /**
   * set sized hint as from resource for EditText
   * @param editText the EditText to be set
   * @param size the size of hint to be set
   * @param resId tiny hint resource id
   */
  public static void setSizedHintFromRes(EditText editText, int size, int resId) {
    setSizedHint(editText, size, ResourceUtil.getString(resId));
  }

  /**
   * resize hint for EditText; use when hint content
   * chaged, e.g., when switching language
   * @param editText the EditText to be set
   * @param size the size of hint to be set
   */
  public static void resizeHint(EditText editText, int size) {
    setSizedHint(editText, size, editText.getHint().toString());
  }

  public static Typeface getDinMediumTypeface() {
    Context context = AppContextHolder.getAppContext();
    AssetManager mgr = context.getAssets();//得到AssetManager
    return Typeface.createFromAsset(mgr, "fonts/DIN-MEDIUM.ttf");//根据路径得到Typeface
  }

  public static Typeface getDinBlackItalicTypeface() {
    Context context = AppContextHolder.getAppContext();
    AssetManager mgr = context.getAssets();//得到AssetManager
    return Typeface.createFromAsset(mgr, "fonts/DIN-BLACKITALIC.ttf");//根据路径得到Typeface
  }

}
