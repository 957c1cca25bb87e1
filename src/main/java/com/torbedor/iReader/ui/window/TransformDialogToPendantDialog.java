/*
 * Shows a pendant bitmap in a full-screen dialog that only its own two buttons can close. Tapping
 * the image opens the pendant's jump URL and dismisses at once. Tapping close shrinks the image
 * and slides it toward targetLocation over 600ms, then dismisses. The dismissed flag lets
 * dismissWithAnim run only once per show, and both paths call dismissListener.beforeDismiss before
 * dismiss. The close path reads targetLocation, so setTargetLocation must be called before the
 * user can tap close.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.PendantJumpInfo;
import com.torbedor.ui.R;

import org.json.JSONObject;

public class TransformDialogToPendantDialog extends Dialog implements View.OnClickListener {

    private View contentView;
    private ImageView imageView;
    private ImageView closeView;
    private PendantJumpInfo pendantJumpInfo;
    private ITransformDialogDismiss dismissListener;
    /**
     * Screen x and y where the top-left corner of the shrunken image should end up.
     */
    private int[] targetLocation;
    /**
     * Set on the first dismissWithAnim call and cleared in onCreate; it blocks repeated dismiss
     * requests.
     */
    private boolean dismissed;

    /**
     * Night mode is applied to both images. pendantJumpInfo is needed later for the jump URL and
     * the analytics content id.
     */
    public TransformDialogToPendantDialog(Activity context, Bitmap bitmap, PendantJumpInfo mCachePendantJumpInfo) {
        super(context, R.style.DialogYesDimEnabled);
        contentView = LayoutInflater.from(context).inflate(com.dj.sevenRead.R.layout.dialog_view_pic_layout, null);
        imageView = contentView.findViewById(com.dj.sevenRead.R.id.dialog_image);
        closeView = contentView.findViewById(com.dj.sevenRead.R.id.Id_dialog_close_iv);
        imageView.setImageBitmap(bitmap);
        Util.setNightModeImageResource(imageView, PluginRely.getEnableNight());
        Util.setNightModeImageResource(closeView, PluginRely.getEnableNight());
        setContentView(contentView);
        pendantJumpInfo = mCachePendantJumpInfo;
        imageView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With outside touches disabled and the back key swallowed, only the image and close
        // buttons can close the dialog.
        setCanceledOnTouchOutside(false);
        dismissed = false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are still sent to analytics but do nothing else.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == imageView) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("newActivity", true);
            PluginRely.startActivityOrFragment(APP.getCurrActivity(), pendantJumpInfo.getJumpUrl(), bundle);
            // 弹窗转挂件弹窗点击
            trackDialogEvent("click_window", "弹窗转挂件弹窗点击", "点击跳转");
            // The jump path dismisses without the shrink animation, because a new page is opening.
            dismissWithAnim(false);
        } else if (v == closeView) {
            // 弹窗转挂件弹窗点击
            trackDialogEvent("click_window", "弹窗转挂件弹窗点击", "关闭");
            dismissWithAnim(true);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back so the dialog cannot be dismissed without running the dismiss flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void dismissWithAnim(boolean needSetSelfOutsiderAnim) {
        if (dismissed) {
            if (PluginRely.isDebuggable()) {
                LOG.D("TransformDialogToPendant", "已经触发过dismiss弹窗了，本次触发不需要执行：" + Log.getStackTraceString(new Throwable()));
            }
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("TransformDialogToPendant", "触发过dismiss弹窗了,是否需要执行动画： " + needSetSelfOutsiderAnim + "--> 调用堆栈：" + Log.getStackTraceString(new Throwable()));
        }
        // Set before the 600ms animation starts, so calls made while it is running return early.
        dismissed = true;
        if (needSetSelfOutsiderAnim) { // 先执行弹窗缩成一个点动画
            // Removes the dim and hides the close button at once, leaving only the image to move.
            getWindow().setDimAmount(0f);
            closeView.setVisibility(View.INVISIBLE);
            int endTargetWidth = Util.dipToPixel2(68);
            int endTargetHeight = Util.dipToPixel2(85);
            int width = imageView.getMeasuredWidth();
            int height = imageView.getMeasuredHeight();
            int[] location = new int[2];
            imageView.getLocationOnScreen(location);
            // Moves the left edge of the shrunken, centred image onto the target: if the image is
            // at x 100 and 800px wide and 68dp comes to 204px, that edge is at 398, so a target x
            // of 900 gives 502.
            final int translationXSpace = targetLocation[0] - (location[0] + (width - endTargetWidth) / 2);
            final int translationYSpace = targetLocation[1] - (location[1] + (height - endTargetHeight) / 2);
            // Final scale factors, for example 204 / 800 = 0.255 across.
            final float scaleX = endTargetWidth * 1.0f / width;
            final float scaleY = endTargetHeight * 1.0f / height;
            if (PluginRely.isDebuggable()) {
                LOG.E("TransformDialogToPendant", "init targetLocation: " + targetLocation[0] + "--" + targetLocation[1] + "------location: " + location[0] + "--" + location[1]);
                LOG.D("TransformDialogToPendant", "init scaleX: " + scaleX + "---translationXSpace: " + translationXSpace);
                LOG.D("TransformDialogToPendant", "init scaleY: " + scaleY + "---translationYSpace: " + translationYSpace);
            }
            // Scaling about the centre is what makes the shrunken image start at (width -
            // endTargetWidth) / 2, the offset used above.
            imageView.setPivotX(width / 2);
            imageView.setPivotY(height / 2);

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float animatedValue = valueAnimator.getAnimatedFraction();
                    // Interpolates linearly: scale goes from 1 to the target factor and
                    // translation from 0 to the full offset as the fraction goes from 0 to 1.
                    imageView.setScaleX(1 - (1 - scaleX) * animatedValue);
                    imageView.setScaleY(1 - (1 - scaleY) * animatedValue);
                    imageView.setTranslationX(animatedValue * translationXSpace);
                    imageView.setTranslationY(animatedValue * translationYSpace);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (PluginRely.isDebuggable()) {
                        LOG.D("TransformDialogToPendant", "onAnimationEnd");
                    }
                    if (dismissListener != null) {
                        // The listener is told the animated path was taken before the dialog goes
                        // away.
                        dismissListener.beforeDismiss(needSetSelfOutsiderAnim);
                    }
                    // Dismissal is posted so it runs after the animation's end callback returns,
                    // with the window alpha set to 0 first.
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            getWindow().getAttributes().alpha = 0f;
                            dismiss();
                        }
                    });
                }
            });
            animator.start();

        } else {
            if (dismissListener != null) {
                dismissListener.beforeDismiss(needSetSelfOutsiderAnim);
            }
            dismiss();
        }
    }

    /**
     * True once any dismissWithAnim call has passed the guard, even while the shrink animation is
     * still running.
     */
    public boolean isHasDoDismiss() {
        return dismissed;
    }

    public void setSelfDismissListener(ITransformDialogDismiss dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setTargetLocation(int[] targetLocation) {
        this.targetLocation = targetLocation;
    }

    /**
     * super.show runs first so the window exists; the window is then stretched to the display size
     * with its window animations turned off.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = PluginRely.getDisplayWidth();
        layoutParams.height = PluginRely.getDisplayHeight();
        layoutParams.windowAnimations = 0;
        window.setAttributes(layoutParams);
        // 弹窗转挂件弹窗曝光
        trackDialogEvent("popup_Window", "弹窗转挂件弹窗曝光", null);
    }

    /**
     * Builds the JSON payload for AdStatistics.track; the exposure call passes a null button,
     * which Android's JSONObject.put treats as removing that key. Any exception is swallowed, so
     * analytics cannot break the dialog.
     */
    private void trackDialogEvent(String event, String position, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("content_id", pendantJumpInfo.getContentId());
            jsonObject.put("button", button);
            AdStatistics.track(event, jsonObject);
        } catch (Exception ignore) {

        }
    }
}
