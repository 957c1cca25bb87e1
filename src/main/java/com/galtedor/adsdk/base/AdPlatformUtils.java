package com.galtedor.adsdk.base;

import com.galtedor.adsdk.nativ.NativeAdData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdPlatformUtils {

    /**
     * 获取SdkAdData 下的平台
     */
    public static int resolvePlatformCode(SdkAdData ad, int defaultVal) {
        try {
            int templateType = ad.getTemplateType();
            if (templateType == 0) {
                return defaultVal;
            } else if (ad.getAppId().equals("1")) {
                return 1;

            } else if (ad.getAppId().equals("19")) {
                return 3;

            } else if (ad.getAppId().equals("43")) {
                return 4;

            } else if (ad.getAppId().equals("8")) {
                return 6;

            } else if (ad.getAppId().equals("14")) {
                return 2;

            } else if (ad.getAppId().equals("2")) {
                return 5;
            }
        } catch (Exception ignored) {

        }
        return -1;
    }

    /**
     * Collects getAdExtType of each item, in order. A null list gives an empty list. An exception
     * partway through returns the items read so far.
     */
    public static List<Integer> extractAdTypes(List<NativeAdData> list) {
        List<Integer> integers = new ArrayList<>();
        try {
            if (list != null) {
                Iterator<NativeAdData> iterator = list.iterator();
                while (iterator.hasNext()) {
                    NativeAdData next = iterator.next();
                    integers.add(next.getAdExtType());
                }
            }
        } catch (Exception ignored) {
        }
        return integers;
    }

    /**
     * Joins the names with commas. Unknown codes leave empty slots, e.g. [1, 9, 5] gives
     * "gdt,,csj". A null element stops the join and "" is returned.
     */
    public static String joinPlatformNames(List<Integer> list) {
        String chanels = "";
        try {
            if (list != null) {
                StringBuffer buffer = new StringBuffer();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    buffer.append(i == 0 ?
                            getPlatformName(list.get(i)) :
                            ("," + getPlatformName(list.get(i))));
                }
                chanels = buffer.toString();
            }
        } catch (Exception ignored) {
        }
        return chanels;
    }

    /**
     * Code 7 has a name here, but neither resolver in this class produces it. -1 and other unknown
     * codes give "".
     */
    public static String getPlatformName(int platformType) {
        if (platformType == 0) {
            return "fl";
        }
        if (platformType == 1) {
            return "gdt";
        }
        if (platformType == 3) {
            return "jd";
        }
        if (platformType == 4) {
            return "tanx";
        }
        if (platformType == 6) {
            return "bd";
        }
        if (platformType == 2) {
            return "ks";
        }
        if (platformType == 5) {
            return "csj";
        }
        if (platformType == 7) {
            return "aqy";
        }
        return "";
    }

    public static String getAdPlatformName(SdkAdData ad) {
        try {
            int platformCode = AdPlatformUtils.getPlatformCode(ad);
            return AdPlatformUtils.getPlatformName(platformCode);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * 获取SdkAdData 下的平台
     **/
    public static int getPlatformCode(SdkAdData ad) {
        try {
            int templateType = ad.getTemplateType();
            if (templateType == 0) {
                return 0;
            } else if (ad.getAppId().equals("1")) {
                return 1;

            } else if (ad.getAppId().equals("19")) {
                return 3;

            } else if (ad.getAppId().equals("43")) {
                return 4;

            } else if (ad.getAppId().equals("8")) {
                return 6;

            } else if (ad.getAppId().equals("14")) {
                return 2;

            } else if (ad.getAppId().equals("2")) {
                return 5;
            }
        } catch (Exception ignored) {

        }
        return -1;
    }

}
