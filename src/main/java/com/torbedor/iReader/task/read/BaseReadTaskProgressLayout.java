/*
 * Abstract base for the reading-task progress widget. It is a FrameLayout whose three constructors
 * each call the abstract init(context), so each subclass builds its child views there. Tips, the
 * popup, progress, style and the award animation are then driven through the abstract methods.
 * Protected helpers report popup exposure, and exposure and clicks on the top-right corner, to
 * AdStatistics as JSON events. The last three public methods have empty bodies, so a subclass that
 * does not override them ignores those calls.
 */
package com.torbedor.iReader.task.read;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.read.task.ReplacePopInfo;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public abstract class BaseReadTaskProgressLayout extends FrameLayout {

    protected FrameLayout frameLayout;
    protected TextView mTvTips;
    protected TextView mTvTips1;
    protected LinearLayout mLlPop;
    protected TextView mTvPop;
    protected ImageView mIvPop;
    /**
     * -1 stands for a total coin count that has not been set yet.
     */
    protected int mCoinNum = -1;//总的金币
    protected int mMaxProgress = 10000;
    protected int mCanAwardCoins;   //能获得的金币

    public static final int STYLE_TYPE_COMMON = 1;//正常模式
    public static final int STYLE_TYPE_NIGHT = 2;//黑夜模式
    public static final int STYLE_TYPE_CARTOON = 3;//漫画
    public static final int STYLE_TYPE_LISTEN = 4;//听书
    public static final String CONTENT_TYPE_PROGRESS = "进度条";
    public static final String CONTENT_TYPE_RED = "红包";

    /**
     * Returns the widget itself, so callers can add it to a parent as a plain View.
     */
    public View getView() {
        return this;
    }


    public BaseReadTaskProgressLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BaseReadTaskProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseReadTaskProgressLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This runs from the base constructor, before the subclass's own field initializers. A
     * subclass field with an initializer is therefore reassigned after init returns, which
     * overwrites anything init stored in it.
     */
    public abstract void init(Context context);

    public abstract void showPop(int resId);

    public abstract void hidePop();

    public abstract void setTipsText(String tips);

    public abstract void setTipsText(String tips, int color, boolean coin_num, long delayed, int trigger_source);

    /**
     * 开始动画
     */
    public abstract void startAwardAnim(int totalVoice, long totalVoiceDur, int coins, String contentEvent);


    public abstract void setStyleType(int type);
    public abstract void setProgress(int progress);
    public abstract void setOnProgressChangeListener(OnProgressChangeListener listener);

    /**
     * Sends get_read_content with position pop, the given content label and the task type string
     * as content_number. Any JSON or tracking exception is logged and swallowed, so the calling UI
     * code carries on.
     */
    protected void exposePopEvent(String type, String tasktype) {
        try {
            JSONObject json = new JSONObject();
            json.put("position", "pop");
            json.put("content", type);
            json.put("content_number", tasktype);
            AdStatistics.track("get_read_content", json);
        } catch (Exception e) {
            LOG.e(e);

        }
    }

    /**
     * Uses the same event name as the popup exposure but with the top-right-corner exposure
     * position and no content_number.
     */
    protected void exposeRightCorner(String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("position", "阅读器右上角触点曝光");
            json.put("content", type);
            AdStatistics.track("get_read_content", json);
        } catch (Exception e) {
            LOG.e(e);

        }

    }

    /**
     * Click counterpart of exposeRightCorner, sent as click_read_content and with the same
     * swallow-and-log handling.
     */
    protected void clickRightCorner(String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("position", "阅读器右上角触点点击");
            json.put("content", type);
            AdStatistics.track("click_read_content", json);
        } catch (Exception e) {
            LOG.e(e);

        }

    }

    /**
     * No-op in the base class, as are the two methods below; only subclasses that override them
     * react.
     */
    public void actionPopTransfer(long updateScale, int totalCoin) {

    }

    public void setReplacePopInfoWithdrawReminder(ReplacePopInfo readTaskReplaceInfoResp) {

    }

    public void showRightArrowDrawable(boolean show){

    }


}
