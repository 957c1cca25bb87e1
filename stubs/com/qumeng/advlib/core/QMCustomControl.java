/* Stand-in for the Qumeng ad SDK's privacy controller (com.qumeng.advlib.core.QMCustomControl): the app says what the SDK may read. */
package com.qumeng.advlib.core;

import android.content.pm.PackageInfo;

import java.util.List;

public interface QMCustomControl {
    boolean isCanUseAndroidId();

    String getAndroidId();

    boolean isCanUsePhoneState();

    String getDevImei();

    String getOaid();

    boolean isCanUseAppList();

    List<PackageInfo> getAppList();

    String getDevImsi();

    String getMacAddress();

    IQLocation getQLocation();
}
