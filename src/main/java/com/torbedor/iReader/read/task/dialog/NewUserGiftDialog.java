/*
 * Full-screen dialog that shows a new-user gift amount with a pulsing image, a close button and a
 * clickable content card. A caller constructs it, calls bindData (which formats the amount and
 * starts a looping pulse built from two 400 ms animators that start each other), optionally sets
 * source and source location, then calls show. show sizes the window to the display, sets the
 * global dialog flag, reports exposure and records a per-source timestamp. Clicks either shrink
 * the card toward the source location and notify onFlyEnd, or open the welfare page or the gift
 * URL, logging in first when needed. Dismissal clears the global flag and stops the pulse.
 */
package com.torbedor.iReader.read.task.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.NewUsrGiftCallback;
import com.torbedor.iReader.read.task.NewUsrGiftData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.ui.R;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 新人福利
 */
public class NewUserGiftDialog extends Dialog implements View.OnClickListener {

    /**
     * Inflated root view; it is built in the constructor so bindData can fill it before show.
     */
    private View mContentView;
    private TextView mTitleText;
    private TextView mCoinCountText;
    private TextView mCoinUnitText;
    private TextView mCoinTagText;
    private ImageView mCloseView;
    /**
     * The card that receives content clicks and is scaled and moved by flyToSource.
     */
    private NightShadowRelativeLayout mContentLayout;
    /**
     * Called only with onFlyEnd, after the fly animation ends and before dismiss.
     */
    private NewUsrGiftCallback mDismissCallback;
    private NewUsrGiftData mInfoBean;
    /**
     * "reading" switches click behaviour; any non-null value also keys the shown timestamp saved
     * in show.
     */
    private String mSource;
    private ImageView mAnimIv;
    /**
     * The two halves of the pulse loop; a non-null mAnimShrink marks the loop as already built.
     */
    private ValueAnimator mAnimShrink;
    private ValueAnimator mAnimExpand;
    /**
     * Screen coordinates {x, y} that the card flies to; when null, flyToSource just dismisses.
     */
    private int[] mSourceLocation;
    /**
     * Pattern "0.#" keeps at most one decimal and drops a zero fraction, e.g. 3.0 shows as "3" and
     * 0.56 as "0.6".
     */
    private DecimalFormat decimalFormat;

    public NewUserGiftDialog(@NonNull Context context) {
        super(context, R.style.DialogYesDimEnabled);
        initViews(context);
    }

    /**
     * Moves the card's centre onto mSourceLocation while scaling it from 1 to 0 over 600 ms.
     * Example: card left at 100 px, width 400 px gives a centre of 300; a target x of 50 gives
     * translateX = -250, so at fraction 0.5 the card is at half scale and shifted -125 px.
     */
    private void flyToSource() {
        if (mSourceLocation == null) {
            dismiss();
            return;
        }

        // Drops the dim and hides the close button so only the shrinking card is visible during
        // the flight.
        getWindow().setDimAmount(0f);
        mCloseView.setVisibility(View.INVISIBLE);

        int fromWidth = mContentLayout.getMeasuredWidth();
        int fromHeight = mContentLayout.getMeasuredHeight();
        int[] location = new int[2];

        mContentLayout.getLocationOnScreen(location);
        final int translateX = mSourceLocation[0] - (location[0] + fromWidth / 2);
        final int translateY = mSourceLocation[1] - (location[1] + fromHeight / 2);

        // Scaling about the card's centre keeps the centre on the straight path computed above.
        mContentLayout.setPivotX(fromWidth / 2);
        mContentLayout.setPivotY(fromHeight / 2);

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float factor = animation.getAnimatedFraction();
                mContentLayout.setScaleX(1 - factor);
                mContentLayout.setScaleY(1 - factor);
                mContentLayout.setTranslationX(translateX * factor);
                mContentLayout.setTranslationY(translateY * factor);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Posted to the content view so the window is hidden, the callback runs and
                // dismiss happens after this end callback returns.
                mContentView.post(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().getAttributes().alpha = 0f;
                        if (mDismissCallback != null) {
                            mDismissCallback.onFlyEnd(mInfoBean);
                        }
                        dismiss();
                    }
                });
            }
        });

        valueAnimator.start();
    }

    /**
     * Shared timing for both pulse halves: a 0 to 1 value over 400 ms with accelerate-decelerate
     * easing.
     */
    private ValueAnimator createScaleAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return valueAnimator;
    }

    private void initViews(Context context) {
        mContentView = View.inflate(context, com.dj.sevenRead.R.layout.dialog_new_usr_gift_task_layout, null);
        mContentLayout = mContentView.findViewById(com.dj.sevenRead.R.id.Id_withdraw_content_layout_thirty);
        mContentLayout.setCorners(Util.dipToPixel(APP.getAppContext(), 12), 0xf);
        mContentLayout.setBackgroundResource(com.dj.sevenRead.R.drawable.bg_red_envelope_thirty);
        mTitleText = mContentView.findViewById(com.dj.sevenRead.R.id.Id_withdraw_title_thirty);
        mCoinCountText = mContentView.findViewById(com.dj.sevenRead.R.id.Id_withdraw_coin_count);
        mCoinUnitText = mContentView.findViewById(com.dj.sevenRead.R.id.Id_withdraw_coin_unit);
        mCoinTagText = mContentView.findViewById(com.dj.sevenRead.R.id.Id_withdraw_coin_tag);
        mAnimIv = mContentView.findViewById(com.dj.sevenRead.R.id.Id_withdraw_anim_iv_thirty);

        mCloseView = mContentView.findViewById(com.dj.sevenRead.R.id.Id_withdraw_close);

        Util.showViews(mTitleText, mCoinCountText, mCoinUnitText, mCoinTagText);
        mCloseView.setOnClickListener(this);
        mContentLayout.setOnClickListener(this);

        decimalFormat = new DecimalFormat("0.#");

        // In night mode the close icon gets the night variant of its image.
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(mCloseView);
        }
    }

    /**
     * 缩小、放大交替循环的动画，每段耗时 0.4s
     */
    private void startPulseAnimation() {
        // Guard so that repeated calls from bindData and show never build a second chained loop.
        if (mAnimShrink != null) {
            return;
        }

        if (mAnimIv != null) {
            // Both pivots are 54 dp, so the image scales about that point.
            mAnimIv.setPivotX(Util.dipToPixel(getContext(), 54));
            mAnimIv.setPivotY(Util.dipToPixel(getContext(), 54));
        }

        mAnimShrink = createScaleAnimator();
        mAnimShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (mAnimIv != null) {
                    // Scale goes from 1 down to 0.9 as the value runs 0 to 1.
                    mAnimIv.setScaleX(1 - value * 0.1f);
                    mAnimIv.setScaleY(1 - value * 0.1f);
                }
            }
        });

        mAnimShrink.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                // Each half starts the other on end, which keeps the loop running until the
                // dismiss listener nulls both fields.
                if (mAnimExpand != null) {
                    mAnimExpand.start();
                }
            }
        });

        mAnimExpand = createScaleAnimator();
        mAnimExpand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (mAnimIv != null) {
                    // Scale goes from 0.9 back up to 1, the mirror of the shrink half.
                    mAnimIv.setScaleX(0.9f + value * 0.1f);
                    mAnimIv.setScaleY(0.9f + value * 0.1f);
                }
            }
        });
        mAnimExpand.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                if (mAnimShrink != null) {
                    mAnimShrink.start();
                }
            }
        });
    }

    private boolean isReadingSource() {
        return "reading".equals(mSource);
    }

    /**
     * Fixed window name sent with every click and exposure statistic from this dialog.
     */
    private String source() {
        return "新人见面礼";
    }

    /**
     * Statistics failures are swallowed so a tracking error never interrupts click handling.
     */
    private void reportClick(String action) {
        try {
            JSONObject object = new JSONObject();
            object.put("window_name", source());
            object.put("content", action);
            AdStatistics.track("click_window", object);
            LOG.D("new_user_gift", "点击事件：" + object.toString());
        } catch (Exception ex) {
            // ignore
        }
    }


    private void reportExposure() {
        try {
            JSONObject object = new JSONObject();
            object.put("window_name", source());
            AdStatistics.track("pop_window", object);
            LOG.D("new_user_gift", "曝光事件：" + object.toString() + "--" + (mInfoBean != null ? mInfoBean.toString() : "mInfoBean is null"));
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Outside the reading source it dismisses, opens the main page on the welfare tab and also
     * sends a local broadcast; both carry "&from_origin=meeting". In the reading source it
     * dismisses and opens the gift URL instead.
     */
    private void openWelfare() {
        if (!isReadingSource()) {
            dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("param_update_welfare_show_pop", "&from_origin=meeting");
            PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, MineRely.parseTabIndex("welfare"));

            Intent intent = new Intent();
            intent.setAction("dj.action.welfare.showpop");
            intent.putExtra("param_update_welfare_show_pop", "&from_origin=meeting");
            LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
        } else {
            dismiss();
            PluginRely.startActivityOrFragmentForResult(APP.getCurrActivity(), mInfoBean.getUrl(), null, 0, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (PluginRely.inQuickClick()) {
            return;
        }
        if (v == mCloseView) {
            // The close button flies only when source is reading, the URL is empty and a target
            // location is set; otherwise it simply dismisses.
            if (isReadingSource() && TextUtils.isEmpty(mInfoBean.getUrl()) && mSourceLocation != null) {
                flyToSource();
            } else {
                dismiss();
            }
            reportClick("关闭");
        } else if (v == mContentLayout) {
            // Unlike the close branch, this does not check mSourceLocation, relying on flyToSource
            // to dismiss when no location is set.
            if (isReadingSource() && TextUtils.isEmpty(mInfoBean.getUrl())) {
                flyToSource();
            } else {
                if (PluginRely.isLoginSuccess()) {
                    openWelfare();
                } else {
                    // The login screen receives the gift amounts, and openWelfare is passed as the
                    // action to run after login.
                    Bundle bundle = new Bundle();
                    bundle.putString("loginTriggerPosition", "新人见面礼弹窗");
                    bundle.putString("login_reward", String.valueOf(mInfoBean.getAmount()));
                    bundle.putString("login_reward_month", String.valueOf(mInfoBean.getMonthAmount()));
                    MineRely.login(APP.getCurrActivity(), bundle, new Runnable() {
                        @Override
                        public void run() {
                            openWelfare();
                        }
                    });
                }
            }
            reportClick("开");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mContentView);

        // onCreate runs during the first show, so this listener replaces any dismiss listener set
        // before that first show.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                // Stops the pulse. The fields are cleared first so the end listeners do not restart it.
                ValueAnimator shrink = mAnimShrink;
                ValueAnimator expand = mAnimExpand;
                mAnimShrink = null;
                mAnimExpand = null;
                if (shrink != null) {
                    shrink.cancel();
                }
                if (expand != null) {
                    expand.cancel();
                }
            }
        });

        // Back and outside taps cannot close the dialog; only the click handlers or the caller can
        // dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setDismissListener(NewUsrGiftCallback listener) {
        mDismissCallback = listener;
    }

    /**
     * With null data the text is left as it was and no pulse starts. If formatting throws, the raw
     * String.valueOf of the amount is shown instead.
     */
    public void bindData(NewUsrGiftData data) {
        mInfoBean = data;
        if (mInfoBean != null) {
            try {
                mCoinCountText.setText(decimalFormat.format(data.getAmount()));
            } catch (Exception ex) {
                mCoinCountText.setText(String.valueOf(data.getAmount()));
            }

            Util.showViews(mTitleText, mCoinCountText, mCoinUnitText, mCoinTagText);

            startPulseAnimation();
            if (mAnimShrink != null) {
                mAnimShrink.start();
            }
        }
    }

    public void setSource(String source) {
        mSource = source;
    }

    @Override
    public void show() {
        super.show();
        if (mAnimShrink == null && mInfoBean != null) {
            startPulseAnimation();
            mAnimShrink.start();
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = PluginRely.getDisplayWidth();
        lp.height = PluginRely.getDisplayHeight();
        // Zero window animations means the dialog appears and disappears without the style's
        // transition.
        lp.windowAnimations = 0;
        getWindow().setAttributes(lp);
        GlobalFieldRely.isShowingGlobalDialog = true;
        reportExposure();
        if (mSource != null) {
            // The key joins the fixed prefix and the source, e.g. source "bookstore" stores under
            // "sp_key_show_new_usr_gift_dialog_timestampbookstore".
            SPHelperTemp.getInstance().setLong("sp_key_show_new_usr_gift_dialog_timestamp" + mSource, PluginRely.getServerTimeOrPhoneTime());
        }
    }

    public void setSourceLocation(int[] location) {
        this.mSourceLocation = location;
    }

}
