/*
 * Lock panel drawn over a chapter, offering to unlock it as a gift. Its description comes from the
 * bound order's lock info, and its button passes that lock info to the UnlockActionListener. The
 * exposed flag limits exposure tracking to once per show. onShow sets it and onHide clears it.
 * updateTheme recolours the shadows, icon, button and text for day or night reading.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.manager.ReadAdManager;
import com.torbedor.iReader.read.ui.manager.ReadUiManager;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class DirectUnlockOrderView extends ConstraintLayout implements View.OnClickListener, ChapterExposeListener {
    private ImageView lockIconView;
    private TextView titleView, descView, bottomButton;
    private View topShadowView, bottomShadowView;

    private UnlockActionListener listener;
    private ReadOrder readOrder;

    /**
     * Set by onShow and cleared by onHide. Repeated show calls between them do not send duplicate
     * exposure events.
     */
    private boolean exposed;

    public DirectUnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }

    private void initChildView(Context context) {
        inflate(context, R.layout.free_lock_order_layout, this);

        topShadowView = findViewById(R.id.Id_top_shadow_iv);
        bottomShadowView = findViewById(R.id.Id_bottom_shadow_iv);

        titleView = findViewById(R.id.Id_free_lock_title);
        descView = findViewById(R.id.Id_free_lock_desc);

        lockIconView = findViewById(R.id.Id_lock_icon);

        bottomButton = findViewById(R.id.Id_button_bottom);
        // The bottom shadow gets a click listener so that taps on it are handled here. onClick
        // only records them.
        bottomShadowView.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }


    @Override
    public void onShow(int bookId, int chapterIndex) {
        if (exposed) {
            return;
        }

        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(FreeUnlockOrderView.java)-->onExpose: " + chapterIndex);
        }
        exposed = true;
        ReadUiManager.getInstance().setUnlockExposed(true);
        String idStr = String.valueOf(bookId);
        int index = chapterIndex + 1;
        AdStatistics.trackExpose("内容解锁广告位曝光", idStr, index, ReadAdManager.getInstance().getUnlockType(index), "");
        ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND");
    }

    public void setListener(UnlockActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null order is ignored and the previous order stays bound. A null lockInfo keeps the order
     * but leaves the description text as it was.
     */
    public void bindOrder(ReadOrder order) {
        if (order != null) {
            this.readOrder = order;

            LockInfo lockInfo = order.lockInfo;
            if (lockInfo != null) {
                descView.setText(lockInfo.getLargessBtnStr());
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Quick repeat taps are still reported to the click tracker, but they trigger no unlock.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == bottomButton) {
            // Nothing happens until both a listener and an order have been supplied.
            if (listener != null && readOrder != null) {
                listener.unlockByGift(readOrder.lockInfo);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onHide(int chapterIndex) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(FreeUnlockOrderView.java)-->onHide: " + chapterIndex);
        }
        exposed = false;
    }

    @Override
    public void updateTheme(String key) {
        // Expects a "#RRGGBB" colour. Inserting "00" makes a fully transparent copy, so "#F5F5F5"
        // becomes "#00F5F5F5", and the top shadow fades upward from the page colour to clear.
        String color = ReadThemeUtil.getThemeBgColor(key);
        int[] colors = new int[]{Color.parseColor(color), Color.parseColor(color.replace("#", "#00"))};

        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        g.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadowView.setBackground(g);

        bottomShadowView.setBackgroundColor(Color.parseColor(color));

        // Sets the button's corner radius to 27dp, the same in both themes. Only the fill colour
        // and text colours change between night and day.
        int dp27 = Util.dipToPixel2(27);
        if (PluginRely.getEnableNight()) {
            lockIconView.setImageResource(R.drawable.ic_lock_night);
            Drawable circleDrawable = Util.getShapeRoundBg(0, 0, dp27, 0x1AFFFFFF);
            bottomButton.setBackground(circleDrawable);
            bottomButton.setTextColor(0xFF8D8D8D);

            titleView.setTextColor(0xFF8D8D8D);
            descView.setTextColor(0x808D8D8D);
        } else {
            lockIconView.setImageResource(R.drawable.ic_lock);
            Drawable circleDrawable = Util.getShapeRoundBg(0, 0, dp27, 0x0D333333);
            bottomButton.setBackground(circleDrawable);
            bottomButton.setTextColor(0xFF333333);

            titleView.setTextColor(0xFF222222);
            descView.setTextColor(0x80333333);
        }

    }

    @Override
    public View getView() {
        return this;
    }
}
