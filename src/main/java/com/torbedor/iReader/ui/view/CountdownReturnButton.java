/*
 * A rounded, centered text label that can count down: startCountdown fixes an end time on the
 * uptime clock and runs tick, which rewrites the text and reposts itself until the end, then
 * restores the bare label and calls the listener once. reset stops a countdown without calling the
 * listener.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/** A rounded button with its label and the seconds left, e.g. "返回 5s"; at 0 it tells its listener. */
public class CountdownReturnButton extends TextView {

    public interface OnFinishListener {
        void onFinished();
    }

    private OnFinishListener onFinishListener;
    private String label = "返回";
    private long endAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endAt - android.os.SystemClock.uptimeMillis();
            if (left <= 0) {
                setText(label);
                if (onFinishListener != null) {
                    onFinishListener.onFinished();
                }
                return;
            }
            // Rounds up to whole seconds: 4200 ms left shows 5s and 1 ms shows 1s, so 0s is never
            // displayed.
            setText(label + " " + ((left + 999) / 1000) + "s");
            // Waits at most a second, or less when under a second remains, so the final tick lands
            // at the end time.
            postDelayed(this, Math.min(1000, left));
        }
    };

    public CountdownReturnButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(13);
        setNightMode(false);
        setText(label);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
        setText(label);
    }

    public void setNightMode(boolean night) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(100);
        bg.setColor(night ? 0xFF3A3A3A : 0xFFFFFFFF);
        setBackground(bg);
        setTextColor(night ? 0xFFBBBBBB : 0xFF333333);
    }

    public void reset() {
        removeCallbacks(tick);
        setText(label);
    }

    public void startCountdown(long millis) {
        removeCallbacks(tick);
        endAt = android.os.SystemClock.uptimeMillis() + millis;
        tick.run();
    }
}
