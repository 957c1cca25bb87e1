/*
 * Shows a floating panel with a countdown return button at the bottom right and a small close icon
 * at the top right. show() and hide() flip a two-value state and post an animation runnable, and
 * each removes the other's pending runnable, so a repeat call in the same state does nothing. The
 * show runnable makes the panel visible, resets the button and plays the show animation. When that
 * animation ends, the button's countdown starts. When the countdown finishes, the button calls
 * hide(). Clicks go to a listener, which must be set before the first click.
 */
package com.torbedor.iReader.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dj.sevenRead.R;
import com.torbedor.iReader.tools.Util;

import anim.HideAnimator;
import anim.ShowAnimator;
import anim.ViewAnimator;

public class ReturnFloatLayout extends FrameLayout {

    public static final int STATE_VISIBLE = 1;

    public static final int STATE_HIDDEN = 0;

    public static final int SHOW_ANIMATION_DURATION = 500;

    /**
     * Guards show() and hide(). Each acts only when this value is in the opposite state.
     */
    private int state = STATE_HIDDEN;

    /**
     * Given in milliseconds, with a default of 5000. It is read only when a show animation ends,
     * so a new value applies to the next countdown.
     */
    private long autoHideDelay = 5 * 1000;
    private ImageView closeIcon;
    private CountdownReturnButton returnButton;
    private ReturnFloatListener listener;

    public ReturnFloatLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Also used as the close icon's width and height, giving a 16dp square.
        int buttonPadding = Util.dipToPixel(context, 16);
        int buttonHeight = Util.dipToPixel(context, 36);
        int buttonWidth = Util.dipToPixel(context, 102);
        // Starts invisible to match STATE_HIDDEN. Only showAction makes the panel visible.
        setVisibility(View.INVISIBLE);

        CountdownReturnButton returnButton = new CountdownReturnButton(context);
        LayoutParams returnParams = new LayoutParams(buttonWidth, buttonHeight);
        returnParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addView(returnButton, returnParams);
        this.returnButton = returnButton;
        // When the countdown ends, hide() runs. It does nothing if the panel is already hidden.
        returnButton.setOnFinishListener(new CountdownReturnButton.OnFinishListener() {
            @Override
            public void onFinished() {
                hide();
            }
        });
        // The listener must not be null here. The calls run in order: dismiss, then jump, then
        // track.
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDismiss();
                listener.onJump();
                listener.onTrack("返回上一本书");
            }
        });

        ImageView closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.ic_close_float3);
        closeIcon.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams closeParams = new LayoutParams(buttonPadding, buttonPadding);
        closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(closeIcon, closeParams);
        // Dismisses and tracks without jumping. Hiding the panel is left to the listener.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDismiss();
                listener.onTrack("关闭");
            }
        });
        this.closeIcon = closeIcon;
    }

    public void setNightMode(boolean nightMode) {
        if (nightMode) {
            closeIcon.setImageResource(R.drawable.ic_close_float3_night);
        } else {
            closeIcon.setImageResource(R.drawable.ic_close_float3);
        }
        returnButton.setNightMode(nightMode);
    }

    public void setAutoHideDelay(long autoHideDelay) {
        this.autoHideDelay = autoHideDelay;
    }

    // Shows the layout with an animation, then starts the auto-hide countdown.
    private Runnable showAction = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.VISIBLE);
            final View floatLayout = ReturnFloatLayout.this;
            // A panel that has not been laid out yet has a width of 0. Measuring it first gives
            // the pivot below a real size.
            if (floatLayout.getMeasuredWidth() == 0) {
                floatLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            }
            returnButton.reset();
            // The pivot sits at the bottom center. For example, a measured size of 120x60 gives a
            // pivot of (60, 60).
            floatLayout.setPivotX(floatLayout.getMeasuredWidth() / 2f);
            floatLayout.setPivotY(floatLayout.getMeasuredHeight());
            ViewAnimator animator = new ShowAnimator();
            animator.setTarget(floatLayout);
            animator.setDuration(SHOW_ANIMATION_DURATION);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The countdown starts only after the animation ends, so the panel stays up
                    // for about 500ms plus autoHideDelay.
                    returnButton.startCountdown(autoHideDelay);
                }
            });
            animator.start();
        }
    };

    private Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            final View floatLayout = ReturnFloatLayout.this;
            ViewAnimator animator = new HideAnimator();
            animator.setTarget(floatLayout);
            animator.setDuration(SHOW_ANIMATION_DURATION);
            animator.start();
        }
    };

    public synchronized void hide() {
        // Removing a pending showAction keeps a show() followed by hide() in the same frame from
        // running both animations in turn.
        if (state == STATE_VISIBLE) {
            state = STATE_HIDDEN;
            removeCallbacks(showAction);
            post(hideAction);
        }
    }

    public void setButtonText(String text) {
        if (returnButton != null) {
            returnButton.setLabel(text);
        }
    }

    public void setListener(ReturnFloatListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Removing a pending hideAction lets a late hide be cancelled by a quick show.
        if (state == STATE_HIDDEN) {
            state = STATE_VISIBLE;
            removeCallbacks(hideAction);
            post(showAction);
        }
    }

    public interface ReturnFloatListener {
        void onJump();

        void onTrack(String data);

        void onDismiss();
    }
}
