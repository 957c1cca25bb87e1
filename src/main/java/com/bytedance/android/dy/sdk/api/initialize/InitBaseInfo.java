/*
 * Holds the startup values the host app passes in: its Application, app id, name, version name and
 * code, channel, the series-only and night-mode flags, and an extra string map. Every field is
 * public and can change after construction. The no-argument constructor is private, so outside
 * code must supply all nine values through the public constructor.
 */
package com.bytedance.android.dy.sdk.api.initialize;

import android.app.Application;

import java.util.Map;

public class InitBaseInfo {
    //宿主的application
    public Application application;
    //AppId，开放平台申请的id
    public String appId;
    //应用名称
    public String appName;
    //应用版本名（对应宿主manifest的versionName）
    public String versionName;
    //应用版本号（对应宿主manifest的versionCode）
    public Long versionCode;
    //渠道号
    public String channel;
    //是否只初始化短剧能力
    public boolean onlySeries;
    //是否需要展示night_mode，默认值为false
    public boolean isNightMode;
    //初始化额外参数
    public Map<String, String> initExtra;

    private InitBaseInfo() {
    }

    /**
     * Each argument is stored as given, with no checks. The initExtra map is kept by reference,
     * and versionCode is a boxed Long, so null is accepted for it.
     */
    public InitBaseInfo(Application application, String appId, String appName, String versionName, Long versionCode, String channel, boolean onlySeries, boolean isNightMode, Map<String, String> initExtra) {
        this.application = application;
        this.appId = appId;
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.channel = channel;
        this.onlySeries = onlySeries;
        this.isNightMode = isNightMode;
        this.initExtra = initExtra;
    }
}
