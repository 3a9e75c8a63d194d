/*
 * Drives an on-screen numeric keypad inside a VirtualKeyboardView. attach fills its grid from
 * twelve fixed keys and routes taps to onKeyClicked. onKeyClicked edits one shared input string
 * and reports it with the current target id. attach must run before show, hide or bindBackButton,
 * since those use the stored view.
 */
package com.zaldefen.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.base.VirtualKeyboardAdapter;
import com.tg.appcommon.android.TgLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualKeyboardController {

    /**
     * Holds twelve maps, each with its label under "name". Positions 0 to 8 are "1" to "9",
     * position 10 is "0", and positions 9 and 11 have empty labels.
     */
    private ArrayList<Map<String, String>> keys;

    private String inputText = "";

    private VirtualKeyboardView keyboardView;

    private int targetId;

    public VirtualKeyboardController() {
        initKeys();
    }

    private void initKeys() {
        // The null check keeps the list from being rebuilt when attach calls this again.
        if (keys == null) {
            keys = new ArrayList<>();
            for (int i = 1; i < 13; i++) {
                Map<String, String> map = new HashMap<>();
                if (i < 10) {
                    map.put("name", String.valueOf(i));
                } else if (i == 10) {
                    map.put("name", "");
                } else if (i == 11) {
                    map.put("name", String.valueOf(0));
                } else if (i == 12) {
                    map.put("name", "");
                }
                keys.add(map);
            }
        }
    }

    private void onKeyClicked(OnValueChangedListener listener, AdapterView<?> parent, View view, int position, long id) {
        TgLogger.debugLegacy("position = " + position);
        String val = keys.get(position).get("name");
        TgLogger.debugLegacy("val = " + val);
        // Digit keys append while the text is under eight characters, position 9 adds nothing, and
        // position 11 deletes the last character. For example, "1234567" plus position 10 gives
        // "12345670", and later digits are ignored.
        if (position < 11 && position != 9) {
            if (inputText.length() < 8) {
                inputText += val;
            }
        } else if (position == 11) {
            if (inputText.length() > 0) {
                inputText = inputText.substring(0, inputText.length() - 1);
            }
        }
        // The listener hears every tap, even one that left the text unchanged.
        if (listener != null) {
            listener.onValueChanged(targetId, inputText);
        }
    }

    public void bindBackButton() {
        if (keyboardView != null) {
            keyboardView.getLayoutBack().setVisibility(View.VISIBLE);
            keyboardView.getLayoutBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only hides the view; unlike hide, it leaves focusability as it was.
                    keyboardView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void disableSoftInput(@NonNull Activity activity, @NonNull EditText editText) {
        // The window mode hides the system keyboard, and the reflective call stops the EditText
        // from opening it on focus. If that call fails, the error is printed and only the window
        // mode applies.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        try {
            Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(editText, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void attach(Context context, VirtualKeyboardView vkv, OnValueChangedListener listener) {
        this.keyboardView = vkv;
        GridView gridView = vkv.getGridView();
        initKeys();
        VirtualKeyboardAdapter adapter = new VirtualKeyboardAdapter(context, keys);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, pos, id) -> onKeyClicked(listener, parent, view, pos, id));
    }

    public void hide() {
        keyboardView.setFocusable(false);
        keyboardView.setFocusableInTouchMode(false);
        keyboardView.setVisibility(View.GONE);
    }

    public void show(int targetId) {
        // The input text is not cleared here, so it carries over between targets unless
        // setInputText replaces it.
        this.targetId = targetId;
        keyboardView.setFocusable(true);
        keyboardView.setFocusableInTouchMode(true);
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    public interface OnValueChangedListener {
        void onValueChanged(int targetFieldId, String inputText);
    }
}
