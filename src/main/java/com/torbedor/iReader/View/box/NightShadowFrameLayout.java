package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.plugin.PluginRely;

/** A shade laid over the window at night (it takes no touches). */
public class NightShadowFrameLayout extends FrameLayout implements NightAnimationInterface {

    private boolean mNight;

    public NightShadowFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(false);
        mNight = PluginRely.getEnableNight();
    }

    /** The night state to keep after the navigation bar was recoloured (a video page over it). */
    public void setNightModeAfterLastAdjustNavigationBar(boolean night) {
        mNight = night;
        invalidate();
    }

    public boolean isNight() {
        return mNight;
    }

    @Override
    public void startNightAnim(boolean skip) {
        mNight = PluginRely.getEnableNight();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNight) {
            canvas.drawColor(0x80000000);
        }
    }
}
