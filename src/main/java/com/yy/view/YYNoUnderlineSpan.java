/*
 * Span that draws text in the paint's link color with underlining turned off.
 */
package com.yy.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class YYNoUnderlineSpan extends UnderlineSpan {

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(tp.linkColor);
        tp.setUnderlineText(false);
    }
}
