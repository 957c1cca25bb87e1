/* Stand-in for the JD ad SDK's location value (com.jd.ad.sdk.dl.baseinfo.JADLocation): the app never hands one over. */
package com.jd.ad.sdk.dl.baseinfo;

public class JADLocation {
}
