/* Stand-in for the Tanx ad SDK's ad view base (com.alimm.tanx.core.ad.view.TanxAdView): a plain FrameLayout. */
package com.alimm.tanx.core.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TanxAdView extends FrameLayout {

    public TanxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a subclass lets its layout size be set from outside. */
    protected boolean allowSettingViewSize() {
        return false;
    }
}
