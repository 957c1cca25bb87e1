package com.bytedance.android.dy.sdk.api.series;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import org.json.JSONObject;

/**
 * 分集剧播放器配置类，宿主需要实现这个类
 */
public interface AoSeriesPlayConfig {
    /**
     *    当前用户的锁定集数和解锁集数
     *
     *    @param seriesId 当前加载的剧id
     *    @return          锁定集数和解锁集数
     */
    Pair<Integer, Integer> getLockIndexAndUnLockNum(Long seriesId) ;

    /**
     *    判断宿主是否需要自动显示付费弹窗
     *
     *    @return    是否自动显示付费弹窗
     */
    boolean isAutoShowSeriesPayDialog();

    /**
     *    获取宿主提供的付费弹窗
     *
     *    @param jsonObject          SDK提供的参数
     *    @param payCallback          付费成功或失败的回调
     */
    View getPayDialogView(JSONObject jsonObject, AoSeriesPayResultCallback payCallback);

    /**
     * 展示解锁广告
     *
     * @param activity        播放剧集的Activity
     * @param adListener      广告展示结果的回调
     */
    void showAd(Activity activity, AoSeriesAdListener adListener);

    /**
     * 获取当前宿主账号体系uid
     * @return 宿主uid
     */
    String getHostUid();
}
