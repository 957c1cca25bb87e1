/*
 * String codes that identify each third-party ad platform, plus getCode for implementers to return
 * one. The helper classes use these constants as their platform key when asking whether an SDK may
 * start and when reporting init results.
 */
package com.torbedor.iReader.adThird;

public interface AdPlatformCodes {
	String getCode();
	/** 穿山甲 */
	String PLATFORM_CSJ = "CSJ";
	/** 腾讯广点通 */
	String PLATFORM_GDT = "GDT";
	/** 百度 */
	String PLATFORM_BD = "BD";
	String PLATFORM_CY = "CY";
	String PLATFORM_KS = "KS";
	String PLATFORM_APPIC = "APPIC";
	/**华为*/
	String PLATFORM_HW = "HW";
	String PLATFORM_DJ = "DJ";
	/**友盟 */
	@Deprecated
	String PLATFORM_UM = "UM";
	/**腾讯游戏*/
	@Deprecated
	String PLATFORM_TXGAME = "TXGAME";
    /**趣盟*/
    String PLATFORM_QM = "QM";
    String PLATFORM_FL = "FL";
    /* 京东 */
    String PLATFORM_JD = "JD";
	/*TopOn*/
	String PLATFORM_TOPON = "TOPON";
	String PLATFORM_AL = "AL";
	String PLATFORM_ALHC = "ALHC";
    /*拼多多*/
    @Deprecated
    String PLATFORM_PDD = "PDD";
    /* TAKU */
    String PLATFORM_TAKU = "TAKU";
	/*小米*/
	String PLATFORM_XIAOMI = "XIAOMI";
	String PLATFORM_UBIX = "UBIX";
	String PLATFORM_ZGHD = "ZGHD";
	String PLATFORM_RS= "RS";
	/*sigmob*/
	String PLATFORM_SIGMOB= "SIGMOB";


}
