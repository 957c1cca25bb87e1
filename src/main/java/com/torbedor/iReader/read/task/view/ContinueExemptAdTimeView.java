/*
 * A white vertical panel, built in code, with three centred text rows: a large time line, a watch
 * button and a close button. bindBundle or setTimeText fills the time line. The two buttons are
 * public so the owner can attach their click handlers.
 */
package com.torbedor.iReader.read.task.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;

/** The ad-free time left (minutes) with a watch-video button and a close button. */
public class ContinueExemptAdTimeView extends LinearLayout {
    public final TextView btnWatch;
    public final TextView btnClose;
    private final TextView timeText;

    public ContinueExemptAdTimeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        // The order of the add calls fixes the rows' top-to-bottom order.
        timeText = add(context, R.string.exempt_ad_time_title);
        timeText.setTextSize(24);
        btnWatch = add(context, R.string.continue_exempt_watch);
        btnClose = add(context, R.string.risk_book_close);
    }

    /**
     * Appends a full-width row with 24 px padding above and below. It returns the row so the
     * constructor can keep a reference to it.
     */
    private TextView add(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** The ad module's reward data: total ad-free minutes and the watch button's text. */
    public void bindBundle(Bundle bundle) {
        // A bundle without the sum key shows 0 minutes.
        setTimeText(String.valueOf(bundle.getInt("params_reward_time_sum", 0)));
        String button = bundle.getString("params_first_button_text");
        // A missing or empty text keeps the default watch label from the string resource.
        if (button != null && !button.isEmpty()) {
            btnWatch.setText(button);
        }
    }

    public void setTimeText(String minutes) {
        // The minutes string fills the placeholder of the continue_exempt_minutes format, for
        // example "30".
        timeText.setText(getResources().getString(R.string.continue_exempt_minutes, minutes));
    }
}
