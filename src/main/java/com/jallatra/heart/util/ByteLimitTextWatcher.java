package com.jallatra.heart.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * Forwards the callbacks to the wrapped watcher, and trims newly typed characters so the UTF-8
 * size stays below maxBytes. Of an edit that is trimmed, the wrapped watcher gets the trimmed
 * text that setText puts in the field, not the untrimmed text the field no longer holds.
 */
public class ByteLimitTextWatcher implements TextWatcher {

    private EditText editText;
    private TextWatcher watcher;
    private int maxBytes;

    /**
     * 构造函数
     *
     * @param editText 需要过滤的EditText控件
     * @param tw 外部的TextWatcher
     * @param maxBytes 文本内容能容纳的最大字节数
     */
    public ByteLimitTextWatcher(EditText editText, TextWatcher tw, int maxBytes) {
        this.editText = editText;
        watcher = tw;
        // A non-positive limit becomes 0, which turns trimming off.
        this.maxBytes = maxBytes > 0 ? maxBytes : 0;
    }

    @Override
    public void afterTextChanged(Editable e) {
        if (watcher != null && e == editText.getText()) {
            watcher.afterTextChanged(e);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        if (watcher != null) {
            watcher.beforeTextChanged(arg0, arg1, arg2, arg3);
        }
    }

    @Override
    public void onTextChanged(CharSequence chars, int start, int before, int count) {
        if (chars == null) {
            // 当前输入内容为空
        } else {
            String strChars = chars.toString();
            if (count > 0) {
                // 有新字符输入
                try {
                    if (maxBytes > 0) {
                        int len = count;
                        String tmp = strChars.substring(0, start+len) + strChars.substring(start+ count);
                        // Inserted characters are dropped from the end one at a time. Because the
                        // test is >=, at most maxBytes-1 bytes are kept, e.g. 9 bytes for maxBytes
                        // 10.
                        while (tmp.getBytes("utf-8").length >= maxBytes && len>0) {
                            --len;
                            tmp = strChars.substring(0, start+len) + strChars.substring(start+ count);
                        }
                        if (!tmp.equals(chars.toString())) {
                            // setText calls onTextChanged on this watcher again with the whole
                            // text.
                            editText.setText(tmp);
                            // This puts the cursor just after the inserted characters that were
                            // kept.
                            editText.setSelection(start + len);
                            // The wrapped watcher has seen the trimmed text through setText.
                            return;
                        }
                    }
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                }
            }
        }
        if (watcher != null) {
            watcher.onTextChanged(chars, start, before, count);
        }
    }
}
