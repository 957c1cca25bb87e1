/*
 * Runs the reward and splash ad adapters under Robolectric, where no ad arrives, and checks which
 * error callback fires and with which code. Private pricing methods of TanxSplashAd are called by
 * reflection with a stub ad bid at 1000. The video time view is checked for its text and for the
 * icon chosen when mute state is false. Every callback appends a label to one list, so the order
 * of the assertions matches the order of the calls.
 */
package com.galtedor.adsdk.ext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alimm.tanx.core.ad.ad.template.rendering.splash.ITanxSplashExpressAd;
import com.alimm.tanx.core.ad.bean.TanxBiddingInfo;
import com.galtedor.adsdk.R;
import com.galtedor.adsdk.ext.model.AdCallbackInfo;
import com.galtedor.adsdk.ext.model.AdReportParams;
import com.galtedor.adsdk.ext.model.AdSdkParams;
import com.galtedor.adsdk.ext.reward.RewardAdCallback;
import com.galtedor.adsdk.ext.reward.RewardAdapter;
import com.galtedor.adsdk.ext.reward.RewardAdapterFactory;
import com.galtedor.adsdk.ext.tanx.SplashAdListener;
import com.galtedor.adsdk.ext.tanx.TanxSplashAd;
import com.galtedor.adsdk.ext.tanx2.TanxVideoTimeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtAdaptersTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> seen = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds a fresh parameter object on each call, so no adapter can change a copy another call
     * uses; discount 10 is the figure the price checks below compare against.
     */
    private AdSdkParams params() {
        AdSdkParams p = new AdSdkParams();
        p.context = activity;
        p.appId = "ks-app";
        p.posId = "9001L";
        p.pid = "tanx-pid";
        p.priceType = 1;
        p.discount = 10;
        return p;
    }

    @Test
    public void ksRewardLoadReportsNoAdAndShowWithoutAdFails() {
        RewardAdapter ks = RewardAdapterFactory.createKs();
        // onAdError and onADError differ only in case, so they record different labels ("adError"
        // and "ADError") and can be told apart in the expected list.
        RewardAdCallback cb = new RewardAdCallback() {
            public void onAdError(int e) { seen.add("adError " + e); }
            public void onVideoComplete() { seen.add("complete"); }
            public void onReward() { seen.add("reward"); }
            public void onADCached() { seen.add("cached"); }
            public void onADClose() { seen.add("close"); }
            public void onADError(int e) { seen.add("ADError " + e); }
            public void onAdShowWithInfo(AdReportParams p, AdCallbackInfo i) { seen.add("show"); }
            public void onAdInfo(AdCallbackInfo i) { seen.add("info"); }
        };
        // No ad can be loaded here, so the failure comes back through onADError.
        ks.load(params(), cb);
        // Showing with no loaded ad reports through the lower-case onAdError instead.
        ks.show(activity);
        // The adapter from createFirst shares the same callback, so its error is the third entry.
        RewardAdapterFactory.createFirst().load(params(), cb);
        // The whole sequence is compared, so a change in order, callback or code fails the test.
        assertEquals("[ADError 100167, adError 100165, ADError 100162]", seen.toString());
    }

    @Test
    public void tanxSplashReportsNoAdAndPricesTheAdItIsGiven() throws Exception {
        TanxSplashAd tanx = new TanxSplashAd();
        tanx.loadAd(params(), new SplashAdListener() {
            public void onADLoaded(long t) { seen.add("loaded"); }
            public void onADError(int c) { seen.add("error " + c); }
            public void onADShow(AdReportParams p, AdCallbackInfo i) { seen.add("show"); }
            public void onADPresent() { seen.add("present"); }
            public void onADClicked(AdCallbackInfo i) { seen.add("click"); }
            public void onClose() { seen.add("close"); }
        });
        // The splash listener must get only the error; no loaded or show entry may appear.
        assertEquals("[error 100167]", seen.toString());

        TanxBiddingInfo bid = new TanxBiddingInfo();
        bid.setBidPrice(1000);
        // The stub returns the same bid object from both getters, so whichever one the pricing
        // code reads sees 1000.
        ITanxSplashExpressAd ad = new ITanxSplashExpressAd() {
            public View getAdView() { return null; }
            public TanxBiddingInfo getBidInfo() { return bid; }
            public TanxBiddingInfo getBiddingInfo() { return bid; }
            public void setBiddingResult(TanxBiddingInfo info) { }
            public void setOnSplashAdListener(OnSplashAdListener l) { }
        };
        // Both methods are private, so they are looked up by name with the ad interface as the
        // parameter type and opened with setAccessible.
        for (String name : new String[]{"getMinPrice", "getSettlePrice"}) {
            Method m = TanxSplashAd.class.getDeclaredMethod(name, ITanxSplashExpressAd.class);
            m.setAccessible(true);
            // The method name is the assertion message, so a failure names the method. The
            // expected 900 is 1000 minus 10 percent, matching the discount of 10 from params().
            assertEquals(name, 900, m.invoke(tanx, ad));
        }
    }

    @Test
    public void tanxTimeViewShowsTimeAndMuteState() {
        TanxVideoTimeView v = new TanxVideoTimeView(activity);
        v.setTimeText("00:05");
        // false selects the icon asserted below.
        v.updateVoiceIcon(false);
        assertEquals("00:05", ((TextView) v.findViewById(R.id.tv_time)).getText().toString());
        Drawable icon = ((ImageView) v.findViewById(R.id.iv_voice)).getDrawable();
        // The shadow drawable records the resource id it was inflated from, so the icon is
        // compared by id rather than by pixels.
        assertEquals(R.drawable.mh_ext_ic_voice, shadowOf(icon).getCreatedFromResId());
    }
}
