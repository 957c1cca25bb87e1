/*
 * Holds the server paths the client calls and builds request URLs from them. Paths ending in "?"
 * take their parameters straight after. Those ending in "=" expect a value such as a book id. The
 * rest get a "?" when parameters are added. appendURLParamNoSign adds the account's parameters,
 * and appendURLParam adds those plus the channel and version pair, skipping URLs that already
 * carry it.
 */
package com.torbedor.iReader.app;

import com.torbedor.iReader.account.Account;

/**
 * The app server's URLs. They are paths on the server that the setting "ireader.server" names
 * (scheme://host:port); HttpChannel puts the server in front when it sends one.
 */
public class URL {

    /**
     * Has no "?" at the end, unlike most paths below, so appending parameters adds one.
     */
    public static final String URL_BASE_ZY_SENSORS_LOG = "/sa";
    public static final String URL_GET_USER_ABGROUP = "/api/ab/group?";
    public static final String URL_BOOK_INFO = "/api/book/info?";
    public static final String URL_USER_INFOR = "/api/user/info?";
    public static final String URL_TTS_GIVE_FREE_DURATION = "/api/tts/giveDuration?";
    public static final String URL_TTS_GIVE_TODAY_FREE_DURATION = "/api/tts/giveTodayDuration?";
    public static final String URL_TTS_PRIVILEGE_LIST = "/api/tts/privileges?";
    public static final String URL_TTS_VIP_TIP = "/api/tts/vipTip?";
    public static final String URL_GET_ALL_SHELF_BOOKS = "/api/shelf/bookIds?";
    public static final String URL_RECORD_UPLOAD_SHELF_BOOKS = "/api/shelf/upload?";
    public static final String URL_RECORD_DOWNLOAD_SHELF_BOOKS = "/api/shelf/download?";
    /**
     * From here to URL_CLUB_DETAIL the paths end in "bid=", so the book id must be appended before
     * any further parameters.
     */
    public static final String URL_BOOK_REWARD = "/h5/book/reward?bid=";
    public static final String URL_BOOK_BBS = "/h5/book/bbs?bid=";
    public static final String URL_BOOK_REPORT = "/h5/book/report?bid=";
    public static final String URL_CHAP_COMMENT = "/h5/chapter/comment?bid=";
    public static final String URL_CHAP_REVIEW = "/h5/chapter/review?bid=";
    public static final String URL_CHAP_ISSUE = "/h5/chapter/issue?bid=";
    public static final String URL_CHAP_DOWNLOAD = "/h5/book/download?bid=";
    public static final String URL_WRITE_IDEA = "/h5/idea/write?bid=";
    public static final String URL_CLUB_DETAIL = "/h5/club/detail?bid=";
    public static final String URL_READ_ORDER = "/api/chapter/order?";
    public static final String URL_CHAPTER_UNLOCK = "/api/chapter/unlock?";
    public static final String URL_BOOK_SUBSCRIBE = "/api/book/subscribe?";
    public static final String URL_DRM_TOKEN = "/api/chapter/drm?";
    /**
     * Already carries a parameter, so appended ones follow an "&".
     */
    public static final String URL_WELFARE_DEFAULT = "/h5/welfare?pk=welfare";
    public static final String URL_CHAPTER_END_RECOMMEND = "/api/chapter/endRecommend?";
    public static final String URL_CHAPTER_CONTENT = "/api/chapter/content?";
    public static final String URL_IDEA_SAVE = "/api/idea/save?";
    public static final String URL_VIDEO_UNLOCK = "/api/video/unlock?";
    public static final String URL_VIDEO_CLICK = "/api/video/rewardClick?";
    public static final String URL_BOOK_IDEAS = "/api/idea/list?";

    public static final String URL_BOOK_DETAIL = "/h5/book/detail?";
    public static final String URL_GOLD_CONFIG = "/api/gold/config?";
    public static final String URL_GOLD_PUSH_TASK = "/api/gold/pushTask?";
    public static final String URL_MSG_NEW_NUM = "/api/msg/newNum?";
    public static final String URL_SYS_INIT = "/api/sys/init?";
    public static final String URL_SEARCH = "/h5/search?";
    public static final String URL_SAME_AUDIO = "/api/book/sameAudio?";
    public static final String URL_DIALOGUE = "/h5/dialogue?";
    public static final String URL_WELFARE = "/h5/welfare?";
    public static final String URL_DISCOVERY = "/h5/discovery?";
    public static final String URL_MINE = "/h5/mine?";
    public static final String URL_BOOKSTORE_HOME = "/api/bookstore/home?";
    public static final String URL_GOLD_REWARD = "/api/gold/readReward?";
    public static final String URL_NOVEL_RECOMMEND = "/h5/novel/recommend?";
    public static final String URL_MESSAGE_CENTER = "/h5/message?";
    public static final String URL_TEENAGER = "/h5/teenager?";
    public static final String URL_CARTOON = "/h5/cartoon/read?";
    public static final String URL_CLIENT_ADDR = "/api/client/addr?";
    public static final String URL_COLD_START_REC_BOOK = "/api/book/coldStartRec?";
    public static final String URL_TASK_CONFIG = "/api/task/config?";
    public static final String URL_GET_RISK_BLACK_BOOK_INFO = "/api/book/riskBlackBooks?";
    public static final String URL_OPEN_BOOK = "/api/task/openBook?";
    public static final String URL_THIRTY_GIFT_INFO = "/api/task/thirtyGift?";
    public static final String URL_GOLD_REPORT = "/api/gold/report?";
    public static final String URL_GOLD_RECOMMEND_BOOK_PUSH = "/api/gold/recommendBookPush?";
    public static final String URL_READ_TIME_DAY_INFO = "/api/read/dayInfo?";
    public static final String URL_GUIYIN_RIHUO = "/api/report/attribution?";
    public static final String URL_REMOTE_CONFIG = "/api/config/remote?";
    /**
     * Like URL_BASE_ZY_SENSORS_LOG it has no "?", so appendURLParam inserts one before the
     * parameters.
     */
    public static final String URL_READ_BOOK = "/api/book/read";

    public static final String URL_SOFT_UPDATE = "/api/soft/update?";

    public static final String URL_SHARE_DEFAULT = "/h5/share?";
    public static final String URL_COVER_DOWNLOAD = "/api/book/cover?bid=";

    public static final String URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER = "/api/behavior/realtime?";

    public static final String URL_VIDEO_REC_BOOK_LIST = "/api/video/recBooks?";

    /** Where the app can be downloaded (the share cards' QR code). */
    public static String getShareAPkUrl() {
        // Unlike the constants, this one comes with the server in front, as a full address.
        return getServer() + "/h5/download";
    }

    public static String getServer() {
        // Read from the system property "ireader.server" on each call, with a fixed fallback when
        // the property is unset.
        return System.getProperty("ireader.server", "https://placeholder.invalid");
    }

    /** The account's parameters appended to the URL (after "?" or "&" as the URL needs). */
    public static String appendURLParamNoSign(String url) {
        // Read on each call, so URLs built later follow the account's current parameters.
        String param = Account.getInstance().getUrlParam();
        if (url == null || param == null || param.isEmpty()) {
            return url;
        }
        // A leading "&" is dropped so that the separator is chosen here alone; for example,
        // "&uid=7" becomes "uid=7".
        String p = param.startsWith("&") ? param.substring(1) : param;
        char last = url.isEmpty() ? '?' : url.charAt(url.length() - 1);
        // With no "?" yet, "?" is used; a URL ending in "?" or "&" needs no separator; otherwise
        // "&" is used. For example, with "uid=7", "/api/book/info?" gives "/api/book/info?uid=7"
        // and "/api/book/read" gives "/api/book/read?uid=7".
        String sep = url.indexOf('?') < 0 ? "?" : (last == '?' || last == '&' ? "" : "&");
        return url + sep + p;
    }

    /**
     * As appendURLParamNoSign, plus the client's version and channel. Callers pass URLs that went
     * through here already; those come back as they are, so no parameter is sent twice.
     */
    public static String appendURLParam(String url) {
        // The channel and version pair also serves as the marker of a URL that has already been
        // handled here.
        String version = "pc=" + Device.CHANNEL_ID + "&vn=" + Device.APP_UPDATE_VERSION;
        // Matching is by plain substring, so the pair must appear exactly in this order and form.
        if (url != null && url.contains(version)) {
            return url;
        }
        String u = appendURLParamNoSign(url);
        if (u == null) {
            return null;
        }
        char last = u.charAt(u.length() - 1);
        // Same separator rule as in appendURLParamNoSign, applied again because the account
        // parameters may have added the "?". For example, "/api/book/read" with no account
        // parameters becomes "/api/book/read?pc=...&vn=...", and with "uid=7" it becomes
        // "/api/book/read?uid=7&pc=...&vn=...".
        String sep = u.indexOf('?') < 0 ? "?" : (last == '?' || last == '&' ? "" : "&");
        return u + sep + version;
    }
}
