/*
 * Styling helpers for the test tool dialogs: switches tinted green or red when checked and grey
 * otherwise, and key/value text with the values coloured green.
 */
package com.cy.library.test_tools.dialog.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Map;

public class TestToolsUtil {
    private static final int GREEN = Color.parseColor("#2E7D32");
    private static final int RED = Color.parseColor("#C62828");

    public static void greenSwitch(Switch view) {
        tint(view, GREEN);
    }

    public static void redSwitch(Switch view) {
        tint(view, RED);
    }

    private static void tint(Switch view, int onColor) {
        // State lists match in order: the checked entry comes first, and the empty state set
        // matches every other state, which gives grey.
        ColorStateList list = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{onColor, Color.GRAY});
        view.setThumbTintList(list);
        view.setTrackTintList(list);
    }

    /** One "key: value" line per entry, the values coloured. */
    public static void highlightText(TextView view, Map<String, String> spans) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Map.Entry<String, String> e : spans.entrySet()) {
            // A newline goes only between entries, so an empty map sets empty text and no trailing
            // line break is left.
            if (text.length() > 0) text.append('\n');
            text.append(e.getKey()).append(": ");
            int start = text.length();
            // String.valueOf turns a null value into the text "null" instead of failing.
            text.append(String.valueOf(e.getValue()));
            text.setSpan(new ForegroundColorSpan(GREEN), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }
}
