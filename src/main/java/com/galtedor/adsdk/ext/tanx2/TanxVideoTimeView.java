/*
 * An ad view for the Tanx SDK that inflates a time-and-sound layout into itself. It then lets
 * callers set the countdown text, switch the icon between mute and voice, and attach a click
 * listener to that icon. The text and icon references come from the layout inflated in the
 * constructor.
 */
package com.galtedor.adsdk.ext.tanx2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alimm.tanx.core.ad.view.TanxAdView;
import com.galtedor.adsdk.R;

public class TanxVideoTimeView extends TanxAdView {

    private OnClickListener voiceClickListener;
    private TextView timeText;
    private ImageView voiceIcon;


    public TanxVideoTimeView(Context context) {
        this(context,null);
    }

    public TanxVideoTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root with attach set to true adds the layout's children directly to this
        // view and returns this view, so the lookups below search its own subtree.
        View view = LayoutInflater.from(context).inflate(R.layout.mh_ext_tanx_video_time_sound_feed, this, true);
        voiceIcon = (ImageView) view.findViewById(R.id.iv_voice);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        if (voiceClickListener != null) {
            voiceIcon.setOnClickListener(voiceClickListener);
        }
    }
    public void setTimeText(String timeText) {
        this.timeText.setText(timeText);
    }

    /**
     * true shows the mute drawable and false the voice drawable; only the icon changes here, not
     * any audio state.
     */
    public void updateVoiceIcon(boolean isMuted) {

        if (isMuted) {
            voiceIcon.setImageResource(R.drawable.mh_ext_ic_mute);
        } else {
            voiceIcon.setImageResource(R.drawable.mh_ext_ic_voice);
        }
    }

    @Override
    protected boolean allowSettingViewSize() {
        return true;
    }


    /**
     * If the icon lookup succeeded, the listener is attached at once and replaces any earlier one;
     * otherwise it is only kept in the field.
     */
    public void setOnVoiceClickListener(OnClickListener listener) {
        if (voiceIcon != null) {
            voiceIcon.setOnClickListener(listener);
        } else {
            voiceClickListener = listener;
        }
    }
}
