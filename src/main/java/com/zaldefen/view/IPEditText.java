/*
 * Splits an IPv4 address across four EditText fields that share one OctetInputFilter. Each field's
 * watcher runs the filter on every change, stores the filter's last value as that octet, then in
 * afterTextChanged writes the value back into the field, so the stored octet and the shown text
 * stay equal. When focusValid is true, an accepted octet moves focus to the next field, Delete on
 * an empty field moves it back, and the IpChangeListener hears of each change. getIpText joins the
 * four stored octets with dots.
 */
package com.zaldefen.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TgLogger;

/**
 * IPv4 address input made of four separate fields
 */
public class IPEditText extends LinearLayout {
    private final EditText editText1;
    private final EditText editText2;
    private final EditText editText3;
    private final EditText editText4;
    /**
     * Last filtered octet per field, set by the watchers; each stays empty until its field is
     * edited, and getIpText returns null while any is empty.
     */
    private String ipPart1 = "", ipPart2 = "", ipPart3 = "", ipPart4 = "";

    private IpChangeListener ipChangeListener;

    // 复用统一的输入过滤器
    private final OctetInputFilter mFilter = new OctetInputFilter();

    /**
     * Gates the forward focus jump, the Delete jump back and listener calls; false by default, so
     * text set before setFocusValid(true) only updates the stored octets.
     */
    private boolean focusValid = false;

    public IPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflate = LayoutInflater.from(context);
        // Inflated with this as root and attached, so the four fields become children of this
        // layout.
        View rootView = inflate.inflate(R.layout.ip_text_layout, this);

        editText1 = rootView.findViewById(R.id.Fist_Text);
        editText2 = rootView.findViewById(R.id.Second_Text);
        editText3 = rootView.findViewById(R.id.Third_Text);
        editText4 = rootView.findViewById(R.id.Four_Text);

        setupWatchers();
    }

    /**
     * Removing the watcher before setText stops the write-back from re-entering onTextChanged and
     * afterTextChanged in a loop; the cursor is then put at the end and the watcher re-added. text
     * must be non-null because its length is read.
     */
    private void setTextSafely(@NonNull final EditText editText, String text, final TextWatcher textWatcher) {

        editText.removeTextChangedListener(textWatcher);
        editText.setText(text);
        editText.setSelection(text.length());
        editText.addTextChangedListener(textWatcher);
    }

    public String getIpText() {

        // Returns null, not a partial address, unless all four octets are non-empty.
        if (TextUtils.isEmpty(ipPart1) || TextUtils.isEmpty(ipPart2) || TextUtils.isEmpty(ipPart3) || TextUtils.isEmpty(ipPart4)) {
            return null;
        }
        return ipPart1 + "." + ipPart2 + "." + ipPart3 + "." + ipPart4;
    }

    public void setIpText(String ip_str) {
        if (TextUtils.isEmpty(ip_str) || ip_str == null) {
            return;
        }
        final String[] ip_split = ip_str.trim().replace(" ", "").split("\\.");
        if (ip_split.length == 4) {
            editText1.setText(OctetInputFilter.normalizeOctet(ip_split[0]));
            editText2.setText(OctetInputFilter.normalizeOctet(ip_split[1]));
            editText3.setText(OctetInputFilter.normalizeOctet(ip_split[2]));
            editText4.setText(OctetInputFilter.normalizeOctet(ip_split[3]));
        }
    }

    public void setupWatchers() {
        // 第一个EditText的TextWatcher
        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // mFilter is shared by all four watchers, so getLastValue must be read right after
                // this field's filterInput call, before another field runs the filter.
                boolean ok = mFilter.filterInput(s);
                ipPart1 = mFilter.getLastValue();
                // Focus advances only when the filter reports true and focusValid is set;
                // setFocusable ensures the next field can take focus.
                if (ok && focusValid) {
                    editText2.setFocusable(true);
                    editText2.requestFocus();
                }
                notifyWatcher();

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Writes the filtered octet back so the field shows exactly what ipPart1 holds;
                // passing this lets setTextSafely detach this very watcher during the write.
                setTextSafely(editText1, ipPart1, this);
            }
        });

        // 第二个EditText的TextWatcher
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean ok = mFilter.filterInput(s);
                ipPart2 = mFilter.getLastValue();
                if (ok && focusValid) {
                    editText3.setFocusable(true);
                    editText3.requestFocus();
                }

                notifyWatcher();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setTextSafely(editText2, ipPart2, this);
            }
        });

        // 给第二个EditText添加backspaceListener
        bindKeyListener(editText2, editText1);
        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean ok = mFilter.filterInput(s);
                ipPart3 = mFilter.getLastValue();
                if (ok && focusValid) {
                    editText4.setFocusable(true);
                    editText4.requestFocus();
                }
                notifyWatcher();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }


            @Override
            public void afterTextChanged(Editable editable) {
                setTextSafely(editText3, ipPart3, this);
            }
        });

        // 给第三个EditText添加退格逻辑
        bindKeyListener(editText3, editText2);
        editText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter's result is ignored because the last field has no next field to move
                // focus to.
                mFilter.filterInput(s);
                ipPart4 = mFilter.getLastValue();
                notifyWatcher();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                setTextSafely(editText4, ipPart4, this);
            }
        });

        // Only fields two to four get a key listener, since the first has no field before it.
        bindKeyListener(editText4, editText3);
    }

    // 处理退格事件的逻辑
    private void bindKeyListener(final EditText current, final EditText previous) {
        current.setOnKeyListener((v, keyCode, event) -> handleKey(current, previous, v, keyCode, event));
    }

    private boolean handleKey(EditText current, EditText previous, View v, int keyCode, KeyEvent event) {
        // Only the key code is checked, not the action, so this runs on both press and release of
        // Delete. In a non-empty field Delete just edits the text; once the field is empty, Delete
        // moves focus to the previous field.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            final String content = current.getText().toString();
            TgLogger.debugLegacy("content = " + content);
            if (StringUtils.isEmpty(content)) {
                if (focusValid) {
                    previous.setFocusable(true);
                    previous.requestFocus();
                }
            }
        }
        // Returning false leaves the event unconsumed, so the field still handles Delete as usual.
        return false;
    }


    private void notifyWatcher() {
        // No listener call while focusValid is false, so setIpText used before enabling it stays
        // silent.
        if (focusValid && ipChangeListener != null) {
            ipChangeListener.onIpChanged();
        }
    }

    public void setFocusValid(boolean b) {
        this.focusValid = b;
    }

    public void setIpEditTextWatcher(IpChangeListener watcher) {
        this.ipChangeListener = watcher;
    }

    public interface IpChangeListener {
        void onIpChanged();
    }


}
