/*
 * Per-request state for an ad slot. It holds the server's response items in adList, metadata such
 * as request id, price and template type, and the concrete ad objects built from them: native
 * list, splash, interstitial, video and extension-SDK adapters. Loaders store results through
 * setters and consumers read them back; most accessors are plain field reads. recordClick and
 * recordExpose raise counters that isClickQualified and isExposeQualified compare against the
 * limits set from outside. resolvePrice chooses a price according to priceType.
 */
package com.galtedor.adsdk.base;

import android.content.Context;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.bean.BidInfo;
import com.galtedor.adsdk.comm.DebugLogger;
import com.galtedor.adsdk.ext.feed.NativeAdapter;
import com.galtedor.adsdk.ext.reward.RewardAdapter;
import com.galtedor.adsdk.ext.tanx.SplashAdapter;
import com.galtedor.adsdk.ext.wrap.ExtAdWrap;
import com.galtedor.adsdk.interstitial.ApiInterstitialAd;
import com.galtedor.adsdk.nativ.NativeAdData;
import com.galtedor.adsdk.splash.ApiSplashAd;
import com.galtedor.adsdk.video.ApiVideoAd;

import java.util.List;

public class SdkAdData extends BaseAdData {
    public static final String logTag = GaltedorSDK.TAG + "BaseSdkData";

    /**
     * loadMode and sourceType start at 0 until their setters are called.
     */
    private int loadMode = 0;
    private int adCount; // 广告数量
    private int sourceType = 0;// 素材类型
    private List<NativeAdData> nativeAdList;
    private ApiSplashAd splashAd;
    private ApiInterstitialAd interstitialAd;
    private ApiVideoAd videoAd;
    private ExtAdWrap extAd;
    private NativeAdapter extNativeAd;
    private SplashAdapter sdkAd;
    private RewardAdapter extVideoAd;
    /**
     * fillCount and requestCount are only set from outside; nothing here increments them.
     */
    private int fillCount = 0;
    private int requestCount = 0;
    /**
     * clickCount and exposeCount start at 0 and only grow; no method here resets them.
     */
    private int clickCount;// 点击上报计数器
    private int exposeCount;// 展示上报计数器
    /**
     * minShowCount, maxShowCount and minExposeCount are only stored and returned; nothing in this
     * class compares them with the counters.
     */
    private int minShowCount;
    private int clickLimit;// fau 点击次数限制上报
    private int exposeLimit;// fau 展示次数限制上报
    private int maxShowCount;
    private int minExposeCount;
    private ClipTrigger sourceAdInfo;

    /**
     * Public and possibly null. getAdAt and getFirstAd return null rather than throwing when an
     * item is missing.
     */
    public List<SdkAdItem> adList;

    private String posId;
    private String requestId;
    private String platformName;
    private String appName;
    private String packageName;
    private String platformPosId;
    private String imageUrl;
    private String videoUrl;
    private String iconUrl;
    private String landingUrl;
    private long timestamp;
    private float aspectRatio;
    private int priceType;
    private int price;
    private int weight;
    private int templateType;
    private BidInfo bidInfo;

    public SdkAdData(Context context) {
        super(context);
    }

    public ApiVideoAd getVideoAd() {
        return videoAd;
    }

    public RewardAdapter getExtVideoAd() {
        return extVideoAd;
    }

    public int getClickCount() {
        return clickCount;
    }

    public int getMinShowCount() {
        return minShowCount;
    }

    public int getClickLimit() {
        return clickLimit;
    }

    public int getExposeCount() {
        return exposeCount;
    }

    public int getMinExposeCount() {
        return minExposeCount;
    }

    public BidInfo getBidInfo() {
        return this.bidInfo;
    }

    public ApiSplashAd getSplashAd() {
        // Reads and writes of the splash objects are logged through DebugLogger, so traces show
        // which object was set and when it was fetched.
        DebugLogger.info(logTag, "get api ad =" + this.splashAd);
        return splashAd;
    }

    public SplashAdapter getSdkAd() {
        DebugLogger.info(logTag, "get sdk ad =" + this.sdkAd);
        return sdkAd;
    }


    public int getMaxShowCount() {
        return maxShowCount;
    }

    /**
     * 用户点击次数是否达到
     */
    public boolean isClickQualified() {
        // A limit of 0 or 1 counts as no limit, so this returns false however many clicks are
        // recorded. Example: with clickLimit 3, the third recordClick makes it true.
        if (!hasClickLimit()) {
            return false;
        }
        return clickCount >= clickLimit;
    }

    /**
     * 是否设置了点击上报次数限制
     *
     * @return true:设置了点击限制次数，并且次数大于1
     */
    public boolean hasClickLimit() {
        // Strictly greater than 1, so a limit of 1 is treated as not set.
        return clickLimit > 1;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public int getFillCount() {
        return fillCount;
    }

    /**
     * 展示次数是否达到
     */
    public boolean isExposeQualified() {
        if (!hasExposeLimit()) {
            return false;
        }
        // Example: with exposeLimit 2, two recordExpose calls bring exposeCount to 2 and this
        // returns true.
        return exposeCount >= exposeLimit;
    }

    /**
     * 是否设置了展示上报次数限制
     *
     * @return true:设置了展示上报限制次数
     */
    public boolean hasExposeLimit() {
        return exposeLimit > 1;
    }

    public void clearNativeAdList() {
        // Only drops this object's reference to the list.
        nativeAdList = null;
    }

    /**
     * priceType 0 returns -1, 1 returns the caller's localPrice, 2 returns the stored price, and
     * any other type returns 0. For example, priceType 2 with price 150 returns 150 whatever
     * localPrice is.
     */
    public int resolvePrice(int localPrice) {
        try {
            if (priceType == 0) {
                return -1;
            } else if (priceType == 1) {
                return localPrice;
            } else if (priceType == 2) {
                return price;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 记录用户点击次数
     */
    public void recordClick() {
        clickCount++;
        DebugLogger.info(logTag, "Click fau times=" + clickCount);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSourceAdInfo(ClipTrigger source) {
        sourceAdInfo = source;
    }

    public void setBidInfo(BidInfo bidInfo) {
        this.bidInfo = bidInfo;
    }

    public void setExtNativeAd(NativeAdapter adWrap) {
        this.extNativeAd = adWrap;
    }

    public void setExtAd(ExtAdWrap adWrap) {
        this.extAd = adWrap;
    }

    public void setSdkAd(SplashAdapter splashv2) {
        DebugLogger.info(logTag, "set sdk ad =" + splashv2);
        this.sdkAd = splashv2;
    }

    public void setExtVideoAd(RewardAdapter adWrap) {
        this.extVideoAd = adWrap;
    }

    public void setInterstitialAd(ApiInterstitialAd interstitial) {
        this.interstitialAd = interstitial;
    }

    public void setSplashAd(ApiSplashAd splash) {
        DebugLogger.info(logTag, "set api ad =" + splash);
        this.splashAd = splash;
    }

    public void setVideoAd(ApiVideoAd rewardVideo) {
        this.videoAd = rewardVideo;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setNativeAdList(List<NativeAdData> nativeList) {
        this.nativeAdList = nativeList;
    }

    public SdkAdItem getAdAt(int i) {
        try {
            // A negative i passes the size check and makes get throw IndexOutOfBoundsException,
            // which the catch turns into null.
            if (this.adList != null && this.adList.size() > i) {
                return this.adList.get(i);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * 记录用户展示次数
     */
    public void recordExpose() {
        exposeCount++;
        DebugLogger.info(logTag, "Expose fau times=" + exposeCount);
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public void setLoadMode(int mode) {
        this.loadMode = mode;
    }

    public String getPosId() {
        return posId;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    public void setImageUrl2(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getLoadMode() {
        return loadMode;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * setAppId writes platformName, and getAppId reads the same field, so the pair round-trips.
     */
    public void setAppId(String platformName) {
        this.platformName = platformName;
    }

    public String getIconUrl2() {
        return iconUrl;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVideoUrl2() {
        return videoUrl;
    }

    public void setTemplateType(int type) {
        templateType = type;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<NativeAdData> getNativeAdList() {
        return nativeAdList;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public void setPlatformPosId(String platformPosId) {
        this.platformPosId = platformPosId;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMinShowCount(int minShowCount) {
        this.minShowCount = minShowCount;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Values of 0 or 1 disable click qualification through hasClickLimit.
     */
    public void setClickLimit(int clickLimit) {
        this.clickLimit = clickLimit;
    }

    public ApiInterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void setMinExposeCount(int minExposeCount) {
        this.minExposeCount = minExposeCount;
    }

    public NativeAdapter getExtNativeAd() {
        return extNativeAd;
    }

    /**
     * Values of 0 or 1 disable expose qualification through hasExposeLimit.
     */
    public void setExposeLimit(int exposeLimit) {
        this.exposeLimit = exposeLimit;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    public String getAppId() {
        return platformName;
    }

    public String getAppName2() {
        return appName;
    }

    public ClipTrigger getSourceAdInfo() {
        return sourceAdInfo;
    }

    public SdkAdItem getFirstAd() {
        try {
            if (this.adList != null) {
                // An empty list makes get(0) throw, which the catch turns into null.
                return this.adList.get(0);
            }
        } catch (Exception e) {

        }

        return null;
    }

    public int getTemplateType() {
        return templateType;
    }

    public ExtAdWrap getExtAd() {
        return extAd;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPrice() {
        return price;
    }

    public String getPlatformPosId() {
        return platformPosId;
    }
}
