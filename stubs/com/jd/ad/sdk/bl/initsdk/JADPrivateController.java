/* Stand-in for the JD ad SDK's privacy controller (com.jd.ad.sdk.bl.initsdk.JADPrivateController): the app says what the SDK may read. */
package com.jd.ad.sdk.bl.initsdk;

import com.jd.ad.sdk.dl.baseinfo.JADLocation;

public interface JADPrivateController {
    boolean isCanUseLocation();

    JADLocation getLocation();

    boolean isCanUsePhoneState();

    String getImei();

    boolean isCanUseIP();

    String getIP();

    String getOaid();
}
