/*
 * Wraps text in HTML colour markup and turns HTML into Spanned text, sets or clears a single
 * compound drawable on a TextView, and moves an EditText cursor to the end.
 */
package com.yy.utils;

import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

public class YYTextViewUtils {

    /**
     * 给文字加颜色，返回HTML，如 &lt;font color='#1dbdf2'&gt;text&lt;/font&gt;
     */
    public static String strAddColor(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /**
     * HTML转为可显示的文字
     */
    public static Spanned strToSpanned(String html) {
        // Html.fromHtml parses markup, such as strAddColor's output, into styled text that setText
        // can show.
        return Html.fromHtml(html);
    }

    public static void setDrawableLeft(TextView textView, int resId) {
        // A 0 id means no drawable, so each of these setters also clears the other three sides.
        textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public static void setDrawableTop(TextView textView, int resId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public static void setDrawableRight(TextView textView, int resId) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }

    public static void setDrawableNull(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * 光标移到文字末尾
     */
    public static void cursorAtEditTextEnd(EditText editText) {
        // The cursor goes to the length at call time; text added afterwards does not move it.
        editText.setSelection(editText.getText().length());
    }
}
