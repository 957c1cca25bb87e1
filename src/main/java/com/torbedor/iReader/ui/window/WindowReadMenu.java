/*
 * Adds reader controls to the menu bar. The host stores state first: brightness through initBright
 * and the chapter range through setProgress. build then adds a chapter label and a brightness row
 * above the item row and applies the stored brightness mode and night check. A GestureDetector
 * handles touches on the window's own area. Brightness changes go out through ListenerBright, and
 * horizontal flings go out through Listener_Flying.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.read.TtsNew.floatView.FloatingLayout;

/**
 * The reading menu: chapter progress, brightness (slider and "system" switch), the listen entrance
 * and the menu items; a fling on its empty area turns the page, a tap closes it.
 */
public class WindowReadMenu extends WindowMenu_Bar {

    protected int mBookId;
    protected boolean mIsOnlineBook;
    protected boolean mIsNotCover;
    protected boolean mIsGiftSwitchOn;
    protected FloatingLayout mFloatLayout;
    public boolean isImmersive;
    public int mMaxValue;
    public int mMinValue;
    public int mCurProgress;

    private boolean mIsShowListen;
    private boolean mShowWriteChapterComment;
    private boolean mNightCheck;
    private int mBright;
    private boolean mAutoBright;
    private ListenerBright mListenerBright;
    private Listener_Flying mFlyListener;
    private TextView mChapView;
    private TextView mSysBrightView;
    private final View mTitleShadow;
    private final GestureDetector mGesture;

    public WindowReadMenu(Activity activity) {
        this(activity, null);
    }

    public WindowReadMenu(Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    public WindowReadMenu(Activity activity, AttributeSet attrs, int defStyle) {
        super(activity, attrs, defStyle);
        mTitleShadow = new View(activity);
        // Only touches not consumed by the clickable bars reach this detector, so taps and flings
        // count only on the empty middle area.
        mGesture = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dismissSelf();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Only mostly horizontal flings count. With vx -1200 and vy 300 the left callback
                // fires; with vx 200 and vy 900 the fling is ignored and false is returned.
                if (mFlyListener == null || Math.abs(vx) < Math.abs(vy)) {
                    return false;
                }
                // A negative vx is a leftward fling.
                if (vx < 0) {
                    mFlyListener.onFlyingLeft();
                } else {
                    mFlyListener.onFlyingRight();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN must be claimed. A view that declines the down event gets no later events of
        // that gesture, so the detector would never see the tap or the fling.
        return mGesture.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
    }

    @Override
    public void build(int type) {
        super.build(type);
        mChapView = new TextView(getContext());
        // Index 0 puts the chapter label above the item row. refreshChapUI fills it from the
        // values setProgress stored earlier.
        mButtomLayout.addView(mChapView, 0);
        refreshChapUI();

        LinearLayout brightRow = new LinearLayout(getContext());
        SeekBar seekBar = new SeekBar(getContext());
        // The range is 0 to 100. mBright from initBright is passed as is, and SeekBar clamps any
        // value outside the range.
        seekBar.setMax(100);
        seekBar.setProgress(mBright);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags are reported live. The setProgress call above fires with
                // fromUser false and is not reported.
                if (fromUser && mListenerBright != null) {
                    mListenerBright.onSeekBright(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // On release the final value is committed, and the system switch is turned off
                // locally without onSwitchSys being called.
                if (mListenerBright != null) {
                    mListenerBright.onChangeBright(bar.getProgress());
                }
                setSysBright(false);
            }
        });
        brightRow.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSysBrightView = new TextView(getContext());
        mSysBrightView.setText("系统");
        mSysBrightView.setOnClickListener(v -> {
            // The switch is toggled first, so onSwitchSys receives the state after the tap.
            setSysBright(!mAutoBright);
            if (mListenerBright != null) {
                mListenerBright.onSwitchSys(mAutoBright);
            }
        });
        brightRow.addView(mSysBrightView);
        // Index 1 puts the brightness row between the chapter label and the item row.
        mButtomLayout.addView(brightRow, 1);
        // initBright only stored the flag; setSysBright needs mSysBrightView, which exists only
        // from here on.
        setSysBright(mAutoBright);
        // This re-applies a night check that was set before build, when the row had no item views
        // yet.
        setNightCheck(mNightCheck);
    }

    /**
     * A selected switch uses the dimmer colour; in day mode that is 0xFF999999 instead of
     * 0xFF333333.
     */
    private void setSysBright(boolean auto) {
        mAutoBright = auto;
        mSysBrightView.setSelected(auto);
        mSysBrightView.setTextColor(auto ? ReadMenuAdapter.getHadAddShelfColor() : ReadMenuAdapter.getMenuTextColor());
    }

    /** The listen entrance, shown when the book can be listened to; its red dot is asked for. */
    public void setTTSEntranceView(OnClickListener listener, int tag) {
        // Nothing is added unless setIsShowListen(true) was called first.
        if (!mIsShowListen) {
            return;
        }
        LinearLayout entrance = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        text.setText("听书");
        entrance.addView(text);
        View dot = new View(getContext());
        dot.setBackgroundColor(0xFFE53935);
        entrance.addView(dot, new LinearLayout.LayoutParams(12, 12));
        entrance.setTag(tag);
        entrance.setOnClickListener(listener);
        // The dot view is handed over under the entrance's tag.
        if (mRedPointListener != null) {
            mRedPointListener.onViewShow(tag, dot);
        }
        // After build, index 0 puts the entrance above the chapter label.
        mButtomLayout.addView(entrance, 0);
    }

    /** The jump-back panel: its reset button hides it. */
    public void setReadJumpRemind(final LinearLayout layout, ImageView reset, TextView chapName, TextView currJump) {
        reset.setOnClickListener(v -> layout.setVisibility(GONE));
    }

    public boolean isNotNull(Object object) {
        return object != null;
    }

    public void updateTextColorByNightModel() {
        int color = ReadMenuAdapter.getMenuTextColor();
        // This must follow build, because mChapView is created there.
        mChapView.setTextColor(color);
        for (int i = 0; i < mMenuRow.getChildCount(); i++) {
            ((TextView) mMenuRow.getChildAt(i)).setTextColor(color);
        }
        mButtomLayout.setBackgroundColor(ReadMenuAdapter.getTopToolBarBgColor());
    }

    /** The night item reads "日间" while night mode is on. */
    public void setNightCheck(boolean isCheck) {
        mNightCheck = isCheck;
        if (mMenuRow == null) {
            return;
        }
        // Views are matched by the MenuItem tag that WindowMenu_Bar.build set. Only the item whose
        // mId is 14 changes its text.
        for (int i = 0; i < mMenuRow.getChildCount(); i++) {
            TextView view = (TextView) mMenuRow.getChildAt(i);
            if (((com.torbedor.iReader.ui.extension.pop.item.MenuItem) view.getTag()).mId == 14) {
                view.setText(isCheck ? "日间" : "夜间");
            }
        }
    }

    /**
     * Call this after the night flag in the read config changes. Colours are read anew from
     * ReadMenuAdapter, and the stored check is applied again.
     */
    public void setResourceByNightOrDay() {
        updateTextColorByNightModel();
        setNightCheck(mNightCheck);
    }

    public boolean isNeedShadow() {
        return !isImmersive;
    }

    public void resetTitleBarShadowView() {
        // The shadow is added to the title bar only once; later calls only recolour it, so this
        // can run on every theme switch.
        if (mTitleShadow.getParent() == null) {
            mTitleBarLayout.addView(mTitleShadow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
        }
        mTitleShadow.setBackgroundColor(ReadMenuAdapter.getReadJumpDividerBgColor());
    }

    /**
     * This only stores the values; build applies them, so call it before build.
     */
    public void initBright(int value, boolean auto) {
        mBright = value;
        mAutoBright = auto;
    }

    /**
     * An already built label changes only after refreshChapUI is called.
     */
    public void setProgress(int max, int min, int cur) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = cur;
    }

    /** Shows the chapter progress, e.g. "第3/20章". */
    public void refreshChapUI() {
        if (mChapView != null) {
            // cur is zero-based, so cur 2 with max 20 shows the third of twenty. A max of 0 or
            // less blanks the label.
            mChapView.setText(mMaxValue > 0 ? "第" + (mCurProgress + 1) + "/" + mMaxValue + "章" : "");
        }
    }

    public void setFlyListener(Listener_Flying listener) {
        mFlyListener = listener;
    }

    public void setIsShowFloatWindow(boolean show) {
        // false drops the layout, and each true creates a new one.
        mFloatLayout = show ? new FloatingLayout(getContext()) : null;
    }

    public void setIsShowListen(boolean show) {
        mIsShowListen = show;
    }

    public void setListenerBright(ListenerBright listener) {
        mListenerBright = listener;
    }

    public void setShowWriteChapterComment(boolean show) {
        mShowWriteChapterComment = show;
    }
}
