/*
 * Wraps the analytics SDK for the reader app. init starts it once, logs in the current user and
 * registers fixed and per-event super properties, among them a session id that is created lazily.
 * Most page events go through track, which stamps page, page_type, from_page and from_page_type
 * from the shared currentBundle; enterPage and updateCurrentBundle move that bundle forward on
 * each page change. Launch-funnel events are sent and flushed at once, and while no user name is
 * known a copy also waits in pendingEvents until flushPendingEvents replays it. The other helpers
 * each build one JSONObject and send it through track, trackPairs, MineRely.sensorsTrack or the
 * SDK directly, and they log or swallow any exception.
 */
package com.torbedor.iReader.adThird;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyHelper;
import com.torbedor.analytics.SAConfigOptions;
import com.torbedor.analytics.SensorsDataAPI;
import com.torbedor.analytics.SensorsDataDynamicSuperProperties;
import com.torbedor.analytics.listener.SAEventListener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.AppConfig;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceIdHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.NotificationUtil;

import java.util.Iterator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import control.TtsFreeDurationManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

public class AdStatistics {

    /** Results of the free listening-time grants (task_ttsfirst / task_ttsday). */
    public static final String TAG_GIVE_FAIL = "fail";
    public static final String TAG_GIVE_SUCCESS = "success";
    public static final String TAG_DAILY_SUCCESS = "success";
    public static final String TAG_DAILY_POPUP = "popup";
    public static final String KEY_TTS_GIVE_DAILY = "popup";
    /**
     * Event names, property keys and fixed display values are mixed together below. Several
     * constants hold the same string: PUSH_TITLE, PUSH_MSG_TITLE and PUSH_MSG_TYPE/PUSH_TYPE are
     * pairs, and PAGE_BOOKSHELF, LOCATION_BOOKSHELF and SOURCE_BOOKSHELF are equal. A comparison
     * by value therefore cannot tell these constants apart.
     */
    public static final String READ_NOVEL = "read_novel";
    public static final String PAGE_READER = "阅读页";
    public static final String IS_USER_ADD = "is_user_add";
    public static final String DUANJU_ID = "duanju_id";
    public static final String WINDOW_NAME = "window_name";
    public static final String V3_READ_NOVEL = "v3_read_novel";
    public static final String PAGE_BOOK_DETAIL = "书籍详情页";
    public static final String CURRENT_LOCATION = "current_location";
    public static final String PAGE_NUMBER = "page_number";
    public static final String CLICK_AGESELECT_CONTENT = "click_ageselect_content";
    public static final String START_READ_NOVEL = "start_read_novel";
    public static final String PAGE_CLOUD_BOOKSHELF = "云书架";
    public static final String IS_HIDE_THINK = "is_hide_think";
    public static final String BLOCK = "block";
    public static final String ENTER_AGESELECT_PAGE = "enter_ageselect_page";
    public static final String V3_START_READING = "v3_start_reading";
    public static final String PAGE_BROWSING_HISTORY = "浏览历史";
    public static final String PAGE_DISPLAY_FORM = "page_display_form";
    public static final String POSITION = "position";
    public static final String CLICK_PREFERENCESELECT_CONTENT = "click_preferenceselect_content";
    public static final String V3_FINISH_READING = "v3_finish_reading";
    public static final String BOOKSHELF_TOP_BANNER = "书架顶部banner";
    public static final String READ_PROGRESS = "read_progress";
    public static final String POSITION_NUMBER = "position_number";
    public static final String ENTER_PREFERENCESELECT_PAGE = "enter_preferenceselect_page";
    public static final String JOIN_BOOKSHELF = "join_bookshelf";
    public static final String PAGE_BOOKSHELF = "书架";
    public static final String READ_SOURCE = "read_source";
    public static final String POSITION1 = "position1";
    public static final String ENTER_UNLOADFEEDBACK_PAGE = "enter_unloadfeedback_page";
    public static final String VIEW_THINK = "view_think";
    public static final String READ_PAGE_MENU = "阅读页菜单";
    public static final String FORWARD_BILLBOARD = "forward_billboard";
    public static final String POSITION2 = "position2";
    public static final String CLICK_UNLOADFEEDBACK_CONTENT = "click_unloadfeedback_content";
    public static final String ITEM_SHOW = "item_show";
    public static final String READ_PAGE_CATALOG = "阅读页目录";
    public static final String IS_REAL_READ = "is_real_read";
    public static final String SCREEN_TYPE = "screen_type";
    public static final String SCENE_TYPE = "scene_type";
    public static final String ITEM_CLICK = "item_click";
    public static final String OPEN_APP_DIRECT = "打开app直接进入";
    public static final String READ_SENTENCES = "read_sentences";
    public static final String CONTENT = "content";
    public static final String EXP_GROUP = "exp_group";
    public static final String BOOKSHELF_CLICK = "bookshelf_click";
    public static final String CLIENT_PUSH = "客户端推送";
    public static final String READ_TIME = "read_time";
    public static final String TTS_END = "tts_end";
    private static final String PUSH_POP_UP = "push_pop_up";
    public static final String PAGE_TTS_PLAYER = "TTS播放页";
    public static final String IS_LAST_CHAPTER = "is_last_chapter";
    public static final String CONTENT_ID = "content_id";
    public static final String READING_EXPOSURE_SHOW = "reading_exposure_show";
    public static final String PAGE_BOOK_DETAIL_CATALOG = "书籍详情页_目录";
    public static final String READ_CHAPTERS = "read_chapters";
    public static final String BUTTON = "button";
    public static final String READING_EXPOSURE_CLICK = "reading_exposure_click";
    public static final String APP_START = "app_start";
    public static final String PAGE_DISPLAY_PROGRESS = "page_display_progress";
    public static final String CONTENT_NUMBER = "content_number";
    public static final String READING_EXPOSURE_BOOKSHOW = "reading_exposure_bookshow";
    public static final String START_SOURCE = "start_source";
    public static final String CLICK_PAGE = "click_page";
    public static final String STANDBY1 = "standby1";
    public static final String READING_PAGE_MOBAO_SHOW = "reading_page_mobao_show";
    public static final String PUSH_CHANNEL = "push_channel";
    public static final String CLICK_ITEM_NAME = "click_item_name";
    public static final String STANDBY2 = "standby2";
    public static final String READING_PAGE_MOBAO_CLICK = "reading_page_mobao_click";
    public static final String PUSH_TYPE = "push_type";
    public static final String ADDED_TO_BOOKSTORE = "added_to_bookstore";
    public static final String BOOK_ID = "book_id";
    public static final String PUSH_CLICK = "push_click";
    public static final String PUSH_ID = "push_id";
    public static final String PAGE_ADD_UP = "page_add_up";
    public static final String CHAPTER_NUMBER = "chapter_number";
    public static final String PUSH_NOTIFICATION_DELIVERY = "push_notification_delivery";
    public static final String PUSH_TITLE = "push_title";
    public static final String ACTION = "action";
    public static final String REWARD_TYPE1 = "reward_type1";
    public static final String OPERATION_WHILE_READING = "operation_while_reading";
    public static final String START_ACTIVE = "主动启动";
    public static final String CLICK_ITEM_ID = "click_item_id";
    public static final String REWARD_AMOUNT1 = "reward_amount1";
    public static final String CLOSE_WINDOW = "close_Window";
    public static final String START_PUSH = "push启动";
    public static final String OPERATION_TYPE = "operation_type";
    public static final String REWARD_BUTTON = "reward_button";
    public static final String CLICK_SHARE = "click_share";
    public static final String APP_SCREEN = "app_screen";
    public static final String BUTTON_NAME = "button_name";
    public static final String RESULT = "result";
    public static final String CLICK_SHARE_RESULT = "click_share_result";
    public static final String USER_TYPE = "user_type";
    public static final String BUTTON_NUMBER = "button_number";
    public static final String ERR_MSG = "err_msg";
    public static final String GET_ITEM = "get_Item";
    public static final String START_TYPE = "start_type";
    public static final String SWITCH_STATUS = "switch_status";
    public static final String POSITION_ID = "position_id";
    public static final String CLICK_ITEM = "click_Item";
    public static final String START_STEP_TYPE = "start_step_type";
    public static final String REMINDER_ENTRANCE = "reminder_entrance";
    public static final String PUSH_MSG_TITLE = "push_title";
    public static final String CLICK_MOD_GUIDEBAR = "click_mod_guidebar";
    public static final String CONTAINER_TYPE = "container_type";
    public static final String SHARE_METHOD = "share_method";
    public static final String PUSH_MSG_CONTENT = "push_content";
    public static final String GET_MOD_GUIDEBAR = "get_mod_guidebar";
    public static final String READ_PAGE_MENU_LOCATION = "阅读页菜单";
    public static final String SHARE_LOCATION = "share_location";
    public static final String PUSH_MSG_TYPE = "push_type";
    public static final String V3_GET_ITEM = "v3_get_Item";
    public static final String READ_PAGE_EXIT_DIALOG = "阅读页退出弹窗";
    public static final String SUCCESS_OR_NOT = "success_or_not";
    public static final String CONTENT_STYLE = "content_style";
    public static final String V3_CLICK_ITEM = "v3_click_Item";
    public static final String LOCATION_CLOUD_BOOKSHELF = "云书架";
    public static final String RESUME_FROM_BACKGROUND = "$resume_from_background";
    public static final String VIDEO_ID = "video_id";
    public static final String POPUP_WINDOW = "popup_Window";
    public static final String BOOKSHELF_RECOMMEND = "书架_推荐";
    public static final String BOOK_SOURCE = "book_source";
    public static final String LAUNCH_TO_MAIN = "launch_to_main";
    public static final String POPUP_WINDOW_LOWER = "popup_window";
    public static final String LOCATION_BOOKSHELF = "书架";
    public static final String IS_BUSINESS_PUT_BOOK = "is_business_put_book";
    public static final String LAUNCH_TO_AD = "launch_to_ad";
    public static final String TURNING_PAGE = "turning_page";
    public static final String CLICK_WINDOW = "click_window";
    public static final String BOOKSHELF_TOOL_AREA = "书架工具区";
    public static final String FROM_TAB = "from_tab";
    public static final String AD_TO_MAIN = "ad_to_main";
    public static final String IS_HORIZONTAL_SCREEN = "is_horizontal_screen";
    public static final String CLICK_WINDOW_EVENT = "click_window";
    public static final String BOOKSHELF_SECONDARY = "书架二级";
    public static final String STATUS = "status";
    public static final String IS_NIGHT_MODE = "is_night_mode";
    public static final String POPUP_TOAST = "popup_Toast";
    public static final String READ_RECORD_MINE = "阅读记录_我的";
    public static final String CID = "cid";
    public static final String AUTO_SUBSCRIBE = "auto_subscribe";
    public static final String CLICK_PAGE_EVENT = "click_Page";
    public static final String READ_RECORD_BOOKSTORE = "阅读记录_书城";
    public static final String MAIN_ITEM_ID = "main_item_id";
    public static final String IS_FULLSCREEN_TURNING = "is_fullscreen_turning";
    public static final String POP_WINDOW = "pop_window";
    public static final String READ_RECORD_BOOKSHELF = "阅读记录_书架";
    public static final String MAIN_CHAPTER = "main_chapter";
    public static final String PROGRESS_DISPLAY_RANGE = "progress_display_range";
    public static final String POP_PUSH = "pop_push";
    public static final String SOURCE_BOOKSHELF = "书架";
    public static final String AD_NAME = "ad_name";
    public static final String MAIN_CHAPTER_REMAIN = "main_chapter_remain";
    public static final String PAGE_DISPLAY_FORM_SETTING = "page_display_form";
    public static final String CLICK_PUSH = "click_push";
    public static final String BOOKSHELF_MENU = "书架菜单";
    public static final String AD_TYPE = "ad_type";
    public static final String MAIN_PROGRESS = "main_progress";
    public static final String REST_REMINDER = "rest_reminder";
    public static final String GET_ITEM_LOWER = "get_item";
    public static final String SHORT_DRAMA_EDIT = "短剧编辑";
    public static final String LAUNCH_TIME = "launch_time";
    public static final String MAIN_USER_DEPTH = "main_user_deepth";
    public static final String CLOSING_TIME = "closing_time";
    public static final String CLICK_ITEM_LOWER = "click_item";
    public static final String BOOKSHELF_GROUP = "书架分组";
    public static final String CONNSUM_USETIME = "connsum_usetime";
    public static final String MAIN_STATUS = "main_status";
    public static final String BOOKSTORE_DISPLAY_TYPE = "bookstore_display_type";
    public static final String CLICK_BALL = "click_Ball";
    public static final String BOOKSHELF_NEW_CATEGORY_DIALOG = "书架新建分类弹窗";
    public static final String TASK_AD_CLICK = "task_ad_click";
    public static final String AUTHOR_RED_PACKET = "作者红包";
    public static final String READING_COLOR_SELECTED = "reading_color_selected";
    public static final String GET_BALL = "get_Ball";
    public static final String BOOK = "book";
    public static final String TASK_AD_SHOW = "task_ad_show";
    public static final String CHAPTER_END_RED_PACKET = "章尾红包";
    public static final String PREFERENCE_SELECTED = "preference_selected";
    public static final String POPUP_BALL = "popup_Ball";
    public static final String ITEM_TYPE_BUTTON = "button";
    public static final String PRESENT_PAGE = "present_page";
    public static final String DETAIL_CASH_RED_PACKET = "详情页现金红包";
    public static final String BOOKSTORE_TOTAL_QUANTITY = "bookstore_total_quantity";
    public static final String GET_WINDOW_CONTENT = "get_window_content";
    public static final String SENTENCE_ID = "sentence_id";
    public static final String PRESENT_PAGE_TYPE = "present_page_type";
    public static final String CHAPTER_END_CASH_RED_PACKET = "章尾现金红包";
    public static final String BOOKSTORE_COMPLETE_QUANTITY = "bookstore_complete_quantity";
    public static final String GET_READ_CONTENT = "get_read_content";
    public static final String ITEM_ID = "item_id";
    public static final String ENTER_PAGE = "enter_Page";
    public static final String ALIPAY_SMALL_RED_PACKET = "支付宝小额红包";
    public static final String BOOKSTORE_UNCOMPLETE_QUANTITY = "bookstore_uncomplete_quantity";
    public static final String CLICK_READ_CONTENT = "click_read_content";
    public static final String ITEM_TYPE = "item_type";
    public static final String ENTER_FOLLOW_PAGE = "enter_follow_page";
    public static final String TASK_JOIN_BOOKSHELF = "加入书架任务";
    public static final String BOOKSTORE_READING_OVER_QUANTITY = "bookstore_reading_over_quantity";
    public static final String GET_BOOKSHELF_CONTENT = "get_bookshelf_content";
    public static final String ITEM_NAME = "item_name";
    public static final String BAR_TAB = "bar_tab";
    public static final String TASK_READ_DURATION = "累计阅读时长任务";
    public static final String CLICK_THINK_ACTION = "click_think_action";
    public static final String BOOK_COMMENT = "书评";
    public static final String COMMENT_TYPE = "comment_type";
    public static final String TOP_TAB = "top_tab";
    public static final String NEW_USER_READ_BENEFIT_EXIT = "新人阅读福利-退出";
    public static final String CLICK_BOOKCOMMENT_ACTION = "click_bookcomment_action";
    public static final String CHAPTER_COMMENT = "章评";
    public static final String COMMENT_RESOURCE = "comment_resouce";
    public static final String TOP2_TAB = "top2_tab";
    public static final String PRE_CHURN_COIN_EXIT = "预流失用户金币-退出";
    public static final String CLICK_CHAPTERCOMMENT_ACTION = "click_chaptercomment_action";
    public static final String THINK = "想法";
    public static final String CHAPTERS_ID = "chapters_id";
    public static final String TOP_TAB_ID = "top_tab_id";
    public static final String BOOKSTORE_REC_ONCE_INSTALL = "bookstore_rec_once_install";
    public static final String AWAKEN_BOOK = "awaken_book";
    public static final String MINE_PAGE_MESSAGE = "我的页面消息";
    public static final String IS_FIRST_TIME = "$is_first_time";
    public static final String LEAVE_PAGE = "leave_Page";
    public static final String BOOKSHELF_CLOUD_BOOKSHELF = "书架-云书架";
    public static final String QUIT_READING = "quit_reading";
    public static final String PUSH = "push";
    public static final String SHOW_LOCATION = "show_location";
    public static final String STAY_TIME = "stay_time";
    public static final String BOOKSHELF_LOGIN_REMINDER = "书架-登录提醒组件";
    public static final String V3_QUIT_READING = "v3_quit_reading";
    public static final String PUBLISH_THINK_SUCCESS_BUBBLE = "发布想法成功气泡";
    public static final String CLICK_LOCATION = "click_location";
    public static final String DUANJU_NAME = "duanju_name";
    public static final String WINDOW_TYPE = "window_type";

    public static String TYPE_SY = "SY";
    public static String TYPE_DY = "DY";
    public static String YES = "Y";
    public static String NO = "N";

    private static final String TAG = "SensorsDataHelp";
    /**
     * Shared by getSessionId, clearSession and the dynamic super properties. It is volatile so
     * that the unlocked first check in getSessionId sees a value written under sessionLock by
     * another thread.
     */
    private static volatile String sessionId = null;
    /**
     * Set before any SDK setup runs, so a second call to init returns at once, even if the first
     * one failed partway through.
     */
    private static boolean initialized = false;
    private static final String SENSORS_LOG_PATH = "/log-agent/sensorlog";
    /**
     * The upload endpoint is the configured log base URL with the fixed sensor log path appended.
     * It is passed to the SDK options in init.
     */
    private static String sensorsUrl = URL.URL_BASE_ZY_SENSORS_LOG + SENSORS_LOG_PATH;
    public static Bundle currentBundle = new Bundle();//当前页面参数（神策的from_page等值）
    private static final Object sessionLock = new Object();

    /**
     * Holds launch events that were recorded while the account had no user name. Each entry is a
     * copy of the payload with an extra "eventName" key. The list is filled by trackLaunchEvent
     * and trackLaunchSimple and emptied by flushPendingEvents.
     */
    public static final Vector<JSONObject> pendingEvents = new Vector<>();

    /**
     * Returns -1 when the SDK call throws, so callers must treat -1 as "no id" and not as a real
     * counter value.
     */
    public static long getIncrementId() {
        try {
            return SensorsDataAPI.getIncrementId();
        } catch (Exception e) {
            LOG.e(e);
        }
        return -1;
    }

    /**
     * Uses double-checked locking. The unlocked test keeps the common path lock-free, and the
     * second test inside sessionLock stops two threads that both saw an empty id from generating
     * two different ids. After clearSession sets the id to null, the next call creates a fresh
     * one.
     */
    public static String getSessionId() {
        if (TextUtils.isEmpty(sessionId)) {
            synchronized (sessionLock) {
                if (TextUtils.isEmpty(sessionId)) {
                    generateSessionId();
                }
            }
        }
        return sessionId;
    }

    /**
     * Builds the id as the MD5 of a random UUID joined with the current millisecond time. If
     * hashing throws, the raw joined string is used, so sessionId is never left empty by this
     * method.
     */
    private static void generateSessionId() {
        try {
            sessionId = MD5.getMD5(UUID.randomUUID().toString() + System.currentTimeMillis());
        } catch (Exception e) {
            sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }
    }

    /**
     * Must run before the other SDK-backed helpers. The session id is generated here directly, so
     * the first events of the session already carry it.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        generateSessionId();
        // The Android ID collection switch is read from PrivacyHelper once at start.
        // updateCollectAndroidId re-applies it later, once the privacy choice can change.
        SAConfigOptions saConfigOptions = new SAConfigOptions(sensorsUrl);
        saConfigOptions.setAutoTrackEventType(11)
                .enableJavaScriptBridge(false)
                .enableCollectAndroidId(PrivacyHelper.canCollectAndroidId())
                .enableLog(false);

        saConfigOptions.enableVisualizedAutoTrack(false);

        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        // The listener only mirrors every tracked event into the app log. Logging errors are
        // caught so they cannot break tracking. The identity callbacks are left empty.
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override
            public void trackEvent(JSONObject jsonObject) {
                try {
                    LOG.I("SensorTrackEvent", String.valueOf(jsonObject));
                } catch (Throwable e) {
                    LOG.E("SensorTrackEventError", e.getMessage());
                }
            }

            @Override
            public void identify() {

            }

            @Override
            public void login() {

            }

            @Override
            public void logout() {

            }

            @Override
            public void resetAnonymousId() {

            }
        });
        // These calls go through sharedInstance, so they follow startWithConfigOptions. An empty
        // user name skips login, and the SDK keeps its anonymous identity until loginSensors is
        // called with a real uid.
        loginSensors(Account.getInstance().getUserName());
        registerSuperProperties();
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    /**
     * Pushes the current privacy decision into the live SDK options. getConfigOptions returns null
     * when the SDK has not been started, and in that case nothing changes.
     */
    public static void updateCollectAndroidId() {
        SAConfigOptions options = SensorsDataAPI.getConfigOptions();
        if (options != null) {
            options.enableCollectAndroidId(PrivacyHelper.canCollectAndroidId());
        }
    }

    /**
     * The static properties registered first are attached to every event. They are the fixed
     * package name, the platform type, the channel, the app version and the project name from
     * getProject. A JSONException only drops this block; the dynamic properties below are still
     * registered.
     */
    private static void registerSuperProperties() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("app_name", "com.dj.sevenRead");
            properties.put("platform_type", "1");
            properties.put("channel_id", Device.CHANNEL_ID);
            properties.put("version_number", Device.APP_UPDATE_VERSION);
            properties.put("$project", AdStatistics.getProject());
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This callback is evaluated for each event, so is_login, is_vip and session_id reflect
        // the state at send time. Because session_id comes from getSessionId, an event sent after
        // clearSession carries a newly generated id. Any exception makes the callback return null.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                try {
                    JSONObject superProperties = new JSONObject();
                    superProperties.put("is_login", PluginRely.isLoginSuccess());
                    superProperties.put("is_vip", TtsFreeDurationManager.getInstance().isPrivilegedUser(false));
                    superProperties.put("session_id", getSessionId());
                    return superProperties;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

        });
    }

    /**
     * Keys for the current page and the page before it. They are stored in currentBundle and
     * copied into event properties by putFromBundle.
     */
    public static final String PAGE = "page";
    public static final String FROM_PAGE = "from_page";
    public static final String PAGE_TYPE = "page_type";
    public static final String FROM_PAGE_TYPE = "from_page_type";

    /**
     * The start-page override applies only to the click event name, and only when currentBundle
     * knows neither from_page nor from_page_type (both read as "none"). The __custom_from_page
     * flag then stops track from replacing these two values with "none" from the bundle.
     */
    public static void trackPreferenceSelect(String eventName, String tag, String book_ids) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", tag);
            jsonObject.put("content", book_ids);
            if (TextUtils.equals(AdStatistics.CLICK_PREFERENCESELECT_CONTENT, eventName) && TextUtils.equals("none", getFromPageType()) && TextUtils.equals("none", getFromPage())) {
                jsonObject.put(AdStatistics.FROM_PAGE, "启动页");
                jsonObject.put(AdStatistics.FROM_PAGE_TYPE, "firing");
                jsonObject.put("__custom_from_page", true);
            }
            track(eventName, jsonObject);
        } catch (JSONException e) {
            // Unlike most helpers here, this rethrows a JSON failure as an unchecked
            // RuntimeException. The caller's thread sees the failure instead of it being logged.
            throw new RuntimeException(e);
        }
    }

    /**
     * The four getters return "none" when the key is absent or explicitly null in currentBundle,
     * because that is the Bundle default value passed here.
     */
    public static String getFromPageType() {
        return currentBundle.getString(AdStatistics.FROM_PAGE_TYPE, "none");
    }

    public static String getFromPage() {
        return currentBundle.getString(AdStatistics.FROM_PAGE, "none");
    }

    public static String getPageType() {
        return currentBundle.getString(AdStatistics.PAGE_TYPE, "none");
    }

    public static String getPage() {
        return currentBundle.getString(AdStatistics.PAGE, "none");
    }

    /**
     * Overwrites page and page_type in place. Unlike enterPage, it does not shift the old values
     * into the from_page fields, and it does not check for the same page.
     */
    public static void setPageInfo(String currentPageType, String currentPage) {
        if (currentBundle != null) {
            currentBundle.putString(AdStatistics.PAGE_TYPE, currentPageType);
            currentBundle.putString(AdStatistics.PAGE, currentPage);
        }
    }

    /**
     * Example: the current bundle holds page_type "detail" and page "Book", and tmpBundle holds
     * "list" and "Home". tmpBundle gets from_page_type "detail" and from_page "Book", becomes
     * currentBundle, and the method returns true. tmpBundle itself is stored, so later changes the
     * caller makes to it also change the current page state.
     */
    public static boolean updateCurrentBundle(Bundle tmpBundle) {
        if (isSamePage(tmpBundle)) {
            //tmpBundle与当前页面一样，不记录
            return false;
        }

        tmpBundle.putString(AdStatistics.FROM_PAGE_TYPE, currentBundle.getString(AdStatistics.PAGE_TYPE, "none"));
        tmpBundle.putString(AdStatistics.FROM_PAGE, currentBundle.getString(AdStatistics.PAGE, "none"));
        currentBundle = tmpBundle;
        return true;
    }

    /**
     * 以新的页面类型和页面更新当前页面参数
     */
    public static boolean enterPage(String pageType, String page) {
        Bundle bundle = new Bundle();
        bundle.putString(AdStatistics.PAGE_TYPE, pageType);
        bundle.putString(AdStatistics.PAGE, page);
        return updateCurrentBundle(bundle);
    }

    /**
     * The result is true only when tmpBundle's page type and page both equal the current page pair
     * and also equal the current from-page pair. A bundle that matches only the current page pair
     * is still treated as a new page by updateCurrentBundle.
     */
    private static boolean isSamePage(Bundle tmpBundle) {
        return tmpBundle != null && tmpBundle.getString(AdStatistics.PAGE_TYPE, "").equals(currentBundle.getString(AdStatistics.PAGE_TYPE)) && tmpBundle.getString(AdStatistics.PAGE, "").equals(currentBundle.getString(AdStatistics.PAGE)) && tmpBundle.getString(AdStatistics.PAGE_TYPE, "").equals(currentBundle.getString(AdStatistics.FROM_PAGE_TYPE)) && tmpBundle.getString(AdStatistics.PAGE, "").equals(currentBundle.getString(AdStatistics.FROM_PAGE));
    }

    /**
     * Same start-page override as trackPreferenceSelect, applied only to the enter-page event name
     * when no from-page is known. The event carries no other properties of its own.
     */
    public static void trackEnterPreference(String eventName) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (TextUtils.equals(AdStatistics.ENTER_PREFERENCESELECT_PAGE, eventName) && TextUtils.equals("none", getFromPageType()) && TextUtils.equals("none", getFromPage())) {
                jsonObject.put(AdStatistics.FROM_PAGE, "启动页");
                jsonObject.put(AdStatistics.FROM_PAGE_TYPE, "firing");
                jsonObject.put("__custom_from_page", true);
            }
            track(eventName, jsonObject);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one launch-funnel payload. It holds device ids, the error message, the launch times,
     * the stage duration from calcToufangDuration, the book id, the result, the step, the RTA flag
     * and the send time. The payload bypasses track, so page fields from currentBundle are not
     * added. Any exception is logged and the event is dropped.
     */
    public static void trackLaunchEvent(String eventName, int step, String result, String msg, String bidNum, Map<String, String> keyMap) {
        try {
            long launchTime = IreaderApplication.getLaunchTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("err_msg", msg);
            jsonObject.put("launch_time", launchTime);
            // launch_time_new prefers AppConfig.launchTimeNew when it is positive, and otherwise
            // repeats the application's launch time. The field is therefore always present.
            if (AppConfig.launchTimeNew > 0) {
                jsonObject.put("launch_time_new", AppConfig.launchTimeNew);
            } else {
                jsonObject.put("launch_time_new", launchTime);
            }
            jsonObject.put("connsum_usetime", calcToufangDuration(eventName, result));
            jsonObject.put("book_id", bidNum);
            jsonObject.put("result", result);
            jsonObject.put("step", step);
            jsonObject.put("fromRTA", AppConfig.fromRta);
            jsonObject.put("event_time", System.currentTimeMillis());

            // The map entries are written after the fixed fields, so a map key such as "result"
            // replaces the value set above. Entries with null or empty keys are skipped.
            if (keyMap != null && keyMap.size() > 0) {
                for (String key : keyMap.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        jsonObject.put(key, keyMap.get(key));
                    }
                }
            }

            if (!TextUtils.isEmpty(AppConfig.txtAB)) {
                jsonObject.put("txtAB", AppConfig.txtAB);
            }

            // With no user name yet, a shallow copy with an added "eventName" is queued for replay
            // by flushPendingEvents. The event is still sent right away below, so the queued copy
            // goes out in addition to it.
            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject tmp = new JSONObject();
                tmp.put("eventName", eventName);
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    tmp.put(key, jsonObject.get(key));
                }
                pendingEvents.add(tmp);
            }

            // The flush asks the SDK to upload at once rather than wait for its batch. Launch
            // events are thereby pushed as soon as they are recorded.
            MineRely.sensorsTrack(eventName, jsonObject);
            flush();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Same shape as trackLaunchEvent, without the step, result, error or book fields. Here
     * connsum_usetime is always now minus the launch time, e.g. a launch at 1000 and a send at
     * 4200 gives 3200.
     */
    public static void trackLaunchSimple(String eventName, Map<String, String> keyMap) {
        try {
            long launchTime = IreaderApplication.getLaunchTime();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());

            jsonObject.put("launch_time", launchTime);
            if (AppConfig.launchTimeNew > 0) {
                jsonObject.put("launch_time_new", AppConfig.launchTimeNew);
            } else {
                jsonObject.put("launch_time_new", launchTime);
            }
            jsonObject.put("connsum_usetime", System.currentTimeMillis() - launchTime);
            jsonObject.put("fromRTA", AppConfig.fromRta);
            jsonObject.put("event_time", System.currentTimeMillis());

            if (keyMap != null && keyMap.size() > 0) {
                for (String key : keyMap.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        jsonObject.put(key, keyMap.get(key));
                    }
                }
            }

            if (!TextUtils.isEmpty(AppConfig.txtAB)) {
                jsonObject.put("txtAB", AppConfig.txtAB);
            }

            if (TextUtils.isEmpty(Account.getInstance().getUserName())) {
                JSONObject tmp = new JSONObject();
                tmp.put("eventName", eventName);
                for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                    String key = it.next();
                    tmp.put(key, jsonObject.get(key));
                }
                pendingEvents.add(tmp);
            }

            MineRely.sensorsTrack(eventName, jsonObject);
            flush();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 提交之前缓存的事件
     */
    public static void flushPendingEvents() {
        // Locks the Vector itself. Vector's own add also locks on the instance, so events queued
        // from other threads wait until the replay and clear are finished and are not lost by the
        // clear.
        synchronized (pendingEvents) {
            if (pendingEvents.size() > 0) {
                for (JSONObject ob : pendingEvents) {
                    try {
                        String eventName = ob.getString("eventName");
                        // The routing key is removed before sending, so the replayed payload
                        // matches the original one. An entry without "eventName" throws here, is
                        // skipped, and is still removed by the clear below.
                        ob.remove("eventName");
                        MineRely.sensorsTrack(eventName, ob);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The replayed events are uploaded first and the queue is cleared only afterwards.
                // A failure to send one entry therefore does not keep it for a later retry.
                flush();
                pendingEvents.clear();
            }
        }
    }

    /**
     * The status and error fields are added only when they are non-empty, so an absent key means
     * "not reported" rather than an empty value. The event is flushed at once.
     */
    public static void trackOaidGetStatus(String getStatus, String notGetStatus, String errMsg, long launchTime, long getTime) {
        try {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(getStatus)) {
                jsonObject.put("oaid_get_status", getStatus);
            }
            if (!TextUtils.isEmpty(notGetStatus)) {
                jsonObject.put("oaid_nget_status", notGetStatus);
            }
            if (!TextUtils.isEmpty(errMsg)) {
                jsonObject.put("oaid_err_msg", errMsg);
            }
            jsonObject.put("launch_time", launchTime);
            jsonObject.put("oaid_get_time", getTime);
            jsonObject.put("imei", PluginRely.getIMEI(false));
            // imei and imei_v2 carry the same value here, both read with the same argument.
            jsonObject.put("imei_v2", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("android_id", DeviceIdHelper.formatAndroidId(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_get_userid", jsonObject);
            flush();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 将source中指定key的非空值复制到target
     */
    public static void copyProperties(JSONObject target, JSONObject source, String... keys) throws JSONException {
        // Absent keys make opt return null and are skipped, so target keeps its earlier value for
        // those keys. With no keys given, the method returns before touching either object.
        if (keys.length == 0) {
            return;
        }
        for (String key : keys) {
            Object value = source.opt(key);
            if (value != null) {
                target.put(key, value);
            }
        }
    }

    /**
     * Reports the status of one device-id fetch, named by deviceInfoType, and flushes it at once.
     * The error text is stored under oaid_err_msg whatever the type.
     */
    public static void trackDeviceInfoStatus(String deviceInfoType, String getStatus, String errMsg, long launchTime, long getTime, String finalErr) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("device_info_type", deviceInfoType);
            jsonObject.put("get_status", getStatus);
            if (!TextUtils.isEmpty(errMsg)) {
                jsonObject.put("oaid_err_msg", errMsg);
            }
            jsonObject.put("launch_time", launchTime);
            jsonObject.put("device_info_get_time", getTime);
            // Only the presence of finalErr is reported, as a boolean. Its text is never sent.
            if (!TextUtils.isEmpty(finalErr)) {
                jsonObject.put("oaid_is_final_err", true);
            } else {
                jsonObject.put("oaid_is_final_err", false);
            }
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("imei_v2", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("android_id", DeviceIdHelper.formatAndroidId(DeviceInfor.getAndroidId()));
            MineRely.sensorsTrack("task_toufang_oaid_imei", jsonObject);
            flush();
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Returns the duration of one stage of the launch funnel. On success, each known event name
     * picks the timestamp its stage ends with and the one the previous stage ended with. These are
     * launch to request, request to book fetch, book fetch to chapter fetch, chapter fetch to book
     * open, book open to engine init, and engine init to report.
     */
    private static long calcToufangDuration(String eventName, String result) {
        long endTime;
        long beginTime;
        if ("success".equals(result)) {
            // Example: a launch at 1000 and PluginRely.requestTime at 1500 give 500 for a
            // successful launch request. A successful event name not listed here returns 0.
            if ("task_toufang_launch_req".equals(eventName)) {
                endTime = PluginRely.requestTime;
                beginTime = IreaderApplication.getLaunchTime();
            } else if ("task_toufang_distribution_req".equals(eventName)) {
                endTime = PluginRely.getBookTime;
                beginTime = PluginRely.requestTime;
            } else if ("task_toufang_getchapter_req".equals(eventName)) {
                endTime = IreaderApplication.getGetChapterTime();
                beginTime = PluginRely.getBookTime;
            } else if ("task_toufang_openbook".equals(eventName)) {
                endTime = IreaderApplication.getOpenBookTime();
                beginTime = IreaderApplication.getGetChapterTime();
            } else if ("task_toufang_engineiniti_req".equals(eventName)) {
                endTime = IreaderApplication.getEngineInitTime();
                beginTime = IreaderApplication.getOpenBookTime();
            } else if ("task_toufang_report".equals(eventName)) {
                endTime = IreaderApplication.getReportTime();
                beginTime = IreaderApplication.getEngineInitTime();
            } else {
                return 0;
            }
        } else {
            // Any result other than "success", including null, measures from the launch until now.
            // Failure events therefore report the total time elapsed before the failure.
            endTime = System.currentTimeMillis();
            beginTime = IreaderApplication.getLaunchTime();
        }
        return endTime - beginTime;
    }

    /**
     * 登录神策
     */
    public static void loginSensors(String uid) {
        // A null or empty uid leaves the SDK identity unchanged, which is why init can call this
        // before any account exists.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        SensorsDataAPI.sharedInstance().login(uid);
    }

    /**
     * The constant is registered as the $project super property and so is attached to every event.
     */
    public static String getProject() {
        return "production";
    }

    /**
     * 清除会话ID及神策数据
     */
    public static void clearSession() {
        // Only the cached id is dropped here; the next getSessionId call or tracked event creates
        // a new one. The SDK's own stored data is cleared as well.
        sessionId = null;
        SensorsDataAPI.sharedInstance().onAppExitClearData();
    }

    /**
     * Sent through MineRely.sensorsTrack rather than track, so no page or from_page fields are
     * added, and it is not flushed at once. Exceptions are logged.
     */
    public static void trackLaunchReq(int req_num, int req_step, String req_result, String errMsg, String bid, int type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("req_num", req_num);
            jsonObject.put("req_step", req_step);
            jsonObject.put("req_result", req_result);
            jsonObject.put("err_msg", errMsg);//错误日志保存
            jsonObject.put("imei", PluginRely.getIMEI(false));
            jsonObject.put("imei_v2", PluginRely.getIMEI(false));
            jsonObject.put("oaid", PluginRely.getOaid());
            jsonObject.put("android_id", DeviceIdHelper.formatAndroidId(DeviceInfor.getAndroidId()));
            jsonObject.put("type", type);
            jsonObject.put("bookid", bid);
            MineRely.sensorsTrack("launch_req", jsonObject);

        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 更新用户属性
     */
    public static void profileSetSingle(String key, Object value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            profileSetWithPackage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The package_id is added to the caller's object in place before the profile update. A null
     * object skips that step and is handed to profileSet as it is.
     */
    public static void profileSetWithPackage(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                jsonObject.put("package_id", "com.dj.sevenRead");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SensorsDataAPI.sharedInstance().profileSet(jsonObject);
    }

    /**
     * @param item_id          物体id
     * @param item_type        物体类型
     * @param operation_type   操作
     * @param button_name      按钮
     */
    public static void reportOperationWhileReading(String item_id, String item_type, String operation_type, String button_name) {
        // Any exception is silently dropped, so a failed put or track leaves no trace in the log.
        // The event goes through track and so receives the current page fields.
        try {
            JSONObject map = new JSONObject();
            map.put(AdStatistics.ITEM_ID, item_id);
            map.put(ITEM_TYPE, item_type);
            map.put(OPERATION_TYPE, operation_type);
            map.put(BUTTON_NAME, button_name);
            track(AdStatistics.OPERATION_WHILE_READING, map);
        } catch (Exception e) {
        }
    }

    /**
     * Same as reportOperationWhileReading, with the button's index added as button_number.
     */
    public static void reportOperationWhileReadingWithNumber(String item_id, String item_type, String operation_type, String button_name, int button_number) {
        try {
            JSONObject map = new JSONObject();
            map.put(AdStatistics.ITEM_ID, item_id);
            map.put(ITEM_TYPE, item_type);
            map.put(OPERATION_TYPE, operation_type);
            map.put(BUTTON_NAME, button_name);
            map.put(BUTTON_NUMBER, button_number);
            track(AdStatistics.OPERATION_WHILE_READING, map);
        } catch (Exception e) {
        }
    }

    /**
     * The position is fixed to the reader's coin touchpoint. book_id and book_name are included
     * only when non-empty. The exposure uses get_reading_content and the click below uses
     * click_reading_content.
     */
    public static void reportReaderCoinTouch(String content, String bookId, String bookName) {
        try {
            JSONObject map = new JSONObject();
            map.put(POSITION, "阅读器右上角金币触点");
            map.put(CONTENT, content);
            if (!TextUtils.isEmpty(bookId)) {
                map.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                map.put("book_name", bookName);
            }
            track("get_reading_content", map);
        } catch (Exception e) {
        }
    }


    /***
     * 阅读器右上角金币点击事件
     */
    public static void reportReaderCoinClickEvent(String content, String bookId, String bookName) {
        try {
            JSONObject map = new JSONObject();
            map.put(POSITION, "阅读器右上角金币触点");
            map.put(CONTENT, content);
            if (!TextUtils.isEmpty(bookId)) {
                map.put("book_id", bookId);
            }
            if (!TextUtils.isEmpty(bookName)) {
                map.put("book_name", bookName);
            }
            track("click_reading_content", map);
        } catch (Exception e) {
        }
    }

    /**
     * Records one registration attempt with its duration, retry count and outcome. It goes through
     * MineRely.sensorsTrack, so no page fields are added.
     */
    public static void trackRegisterTime(long use_time, int retry_num, boolean is_success, String account, String errorMsg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("use_time", use_time);
            jsonObject.put("retry_num", retry_num);
            jsonObject.put("is_success", is_success);
            jsonObject.put("account", account);
            jsonObject.put("errorMsg", errorMsg);
            MineRely.sensorsTrack("register_time", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 采集安装事件数据
     */
    public static void trackAppInstall() {
        // The channel and version go out as the install event's properties. Exceptions are printed
        // and the install event is not sent.
        try {
            JSONObject properties = new JSONObject();
            properties.put("channel_id", Device.CHANNEL_ID);
            properties.put("version_id", Device.APP_UPDATE_VERSION);
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置用户属性
     */
    public static void profileSetDevice() {
        try {
            JSONObject p = new JSONObject();
            p.put("channel_id", Device.CHANNEL_ID);
            p.put("version_id", Device.APP_UPDATE_VERSION);
            p.put("platform", "Android");
            p.put("phone_type", Build.MODEL);
            p.put("system_version", Build.VERSION.RELEASE);
            // The notification switch is queried only above API level 19. Older devices always
            // report false.
            if (Build.VERSION.SDK_INT > 19) {
                //判断通知开关
                boolean isOpenNotification = NotificationUtil.isNotificationEnabled(IreaderApplication.getInstance().getAppContext());
                p.put("is_open_notification", isOpenNotification);
            } else {
                p.put("is_open_notification", false);
            }

            profileSetWithPackage(p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK to upload its queued events now. Several launch and device-id helpers call it
     * right after sending.
     */
    public static void flush() {
        SensorsDataAPI.sharedInstance().flush();
    }

    /**
     * The exposure and click pair for the ad overlay share block "Item" and the fixed overlay
     * content. The click also carries the button that was pressed.
     */
    public static void trackAdFloatGet(String position, String positionId, String contentId) {
        try {
            JSONObject map = new JSONObject();
            map.put(POSITION, position);
            map.put(BLOCK, "Item");
            map.put(CONTENT, "广告浮层");
            map.put(AdStatistics.POSITION_ID, positionId);
            map.put(AdStatistics.CONTENT_ID, contentId);
            track(GET_ITEM, map);
        } catch (Exception e) {
            // do nothing
        }
    }


    public static void trackAdFloatClick(String position, String positionId, String contentId, String button) {
        try {
            JSONObject map = new JSONObject();
            map.put(POSITION, position);
            map.put(BLOCK, "Item");
            map.put(CONTENT, "广告浮层");
            map.put(AdStatistics.POSITION_ID, positionId);
            map.put(AdStatistics.CONTENT_ID, contentId);
            map.put(BUTTON, button);
            track(CLICK_ITEM, map);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * block is always "Item", and the caller supplies the position, content and button.
     */
    public static void trackClickWindow(String position, String content, String button) {
        try {
            JSONObject map = new JSONObject();
            map.put(POSITION, position);
            map.put(BLOCK, "Item");
            map.put(CONTENT, content);
            map.put(BUTTON, button);
            track(CLICK_WINDOW, map);
        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * The caller chooses the event name, so the same click_page and click_item_name properties
     * serve several events.
     */
    public static void trackClickItemName(String eventName, String click_page, String click_item_name) {
        try {
            JSONObject map = new JSONObject();
            map.put(CLICK_PAGE, click_page);
            map.put(CLICK_ITEM_NAME, click_item_name);
            track(eventName, map);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * 弹窗曝光
     */
    public static void trackPopupWindow(String title, String click_id) {
        try {
            JSONObject map = new JSONObject();
            map.put(POSITION, title);
            map.put(BLOCK, "Page");
            map.put(CONTENT, click_id);
            track(POPUP_WINDOW, map);
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * 阅读页内容解锁按钮曝光
     */
    public static void trackReadGetItem(String button, String item_id, int chapters_id, int position_number, String position_name) {
        // The caller's position_number fills position_number, and position_name fills position_id.
        // In trackUnlockAdClick the same two arguments go to position_number and content_number
        // instead.
        try {
            JSONObject map = new JSONObject();
            map.put(AdStatistics.BLOCK, "阅读页");
            map.put(AdStatistics.POSITION, "阅读页内容解锁广告位");
            map.put(AdStatistics.CONTENT, "内容解锁按钮");
            map.put(AdStatistics.POSITION_NUMBER, position_number);
            map.put(AdStatistics.BUTTON, button);
            map.put(AdStatistics.ITEM_ID, item_id);
            map.put(AdStatistics.CHAPTERS_ID, chapters_id);
            map.put(AdStatistics.POSITION_ID, position_name);
            track(GET_ITEM, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 阅读页内容解锁按钮点击
     */
    public static void trackUnlockAdClick(String button, String item_id, int chapters_id, int position_id, String position_name) {
        try {
            JSONObject map = new JSONObject();
            map.put(AdStatistics.BLOCK, "阅读页");
            map.put(AdStatistics.POSITION, "阅读页内容解锁广告位");
            map.put(AdStatistics.CONTENT, "内容解锁按钮");
            map.put(AdStatistics.POSITION_NUMBER, position_id);
            map.put(AdStatistics.BUTTON, button);
            map.put(AdStatistics.ITEM_ID, item_id);
            map.put(AdStatistics.CHAPTERS_ID, chapters_id);
            map.put(AdStatistics.CONTENT_NUMBER, position_name);
            track(CLICK_ITEM, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击item事件
     */
    public static void trackItemClick(String item_id, String click_location, String item_type) {
        // Passing -1 makes trackItemClickWithSource leave out book_source.
        trackItemClickWithSource(item_id, click_location, item_type, -1);
    }

    /**
     * @param book_source 数据来源，-1时不上报
     */
    public static void trackItemClickWithSource(String item_id, String click_location, String item_type, int book_source) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CLICK_LOCATION, click_location);
            jsonObject.put(ITEM_ID, item_id);
            jsonObject.put(ITEM_TYPE, item_type);
            // -1 is the sentinel for "no source", so a real source value of -1 cannot be reported.
            if (book_source != -1) {
                jsonObject.put("book_source", book_source);
            }
            track(ITEM_CLICK, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加入书架
     */
    public static void trackJoinBookshelf(String item_id, boolean is_user_add, String current_location) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IS_USER_ADD, is_user_add);
            // current_location is sent only for additions made by the user. Automatic additions
            // report just the flag, the item and the type.
            if (is_user_add) {
                jsonObject.put(CURRENT_LOCATION, current_location);
            }
            jsonObject.put(ITEM_ID, item_id);
            jsonObject.put(ITEM_TYPE, BOOK);
            track(JOIN_BOOKSHELF, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击item事件
     */
    public static void trackItemWithEvent(String eventName, String item_id, String item_type) {
        // A null or empty event name sends nothing. This check runs before any JSON is built.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, item_id);
            jsonObject.put(ITEM_TYPE, item_type);
            track(eventName, jsonObject);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Same guard as trackItemWithEvent. The item type is always BOOK, and reward_type goes under
     * reward_type1.
     */
    public static void trackRewardClick(String event, String item_id, String click_item_id, String reward_type) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, item_id);
            jsonObject.put(ITEM_TYPE, BOOK);
            jsonObject.put(CLICK_ITEM_ID, click_item_id);
            jsonObject.put(REWARD_TYPE1, reward_type);
            track(event, jsonObject);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Reports which button closed the window. A failure is silently dropped.
     */
    public static void trackCloseWindow(String item_id, String button_name) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ITEM_ID, item_id);
            jsonObject.put(BUTTON_NAME, button_name);
            track(CLOSE_WINDOW, jsonObject);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * The int book id is sent under page_key and the type under block.
     */
    public static void trackNotificationVoice(int bookId, String type, String content_style) {
        try {
            JSONObject map = new JSONObject();
            map.put("block", type);
            map.put("page_key", bookId);
            map.put("page_type", content_style);
            track("click_notification_voice", map);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 计时器开始
     */
    public static String trackTimerStart(String eventId) {
        // The value returned by the SDK identifies this timer, and it is what trackTimerPause and
        // trackTimerResume take.
        return SensorsDataAPI.sharedInstance().trackTimerStart(eventId);
    }


    /**
     * 暂停计时
     */
    public static void trackTimerPause(String createEventId) {
        SensorsDataAPI.sharedInstance().trackTimerPause(createEventId);
    }


    /**
     * 恢复计时
     */
    public static void trackTimerResume(String createEventId) {
        SensorsDataAPI.sharedInstance().trackTimerResume(createEventId);
    }

    public static void trackTimerEnd(String eventId, JSONObject properties) {
        SensorsDataAPI.sharedInstance().trackTimerEnd(eventId, properties);
    }

    /**
     * The parameter named PUSH_TITLE shadows the class constant, so the caller's value is what
     * fills push_popup_type. An empty action sends nothing at all.
     */
    public static void trackPushPopup(String action, String PUSH_TITLE) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ACTION, action);
            // The first event, push_pop_up with the action, is always sent through track. The
            // second one depends on the action text below.
            track(PUSH_POP_UP, jsonObject);

        } catch (Exception e) {
            //do nothing
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("push_popup_type", PUSH_TITLE);
            // Only the three listed action strings send a second event through
            // AdTrackHelper.trackEvent. Two of them map to click_window, with content "立即开启" or
            // "关闭", and one maps to pop_window. Any other action sends only the first event.
            switch (action) {
                case "立即开启":
                    jsonObject.put("window_name", "push_pop_up");
                    jsonObject.put("position", "书架");
                    jsonObject.put("content", "立即开启");
                    AdTrackHelper.trackEvent("click_window", jsonObject);
                    break;
                case "取消":
                    jsonObject.put("window_name", "push_pop_up");
                    jsonObject.put("position", "书架");
                    jsonObject.put("content", "关闭");
                    AdTrackHelper.trackEvent("click_window", jsonObject);
                    break;
                case "曝光":
                    jsonObject.put("window_name", "push_pop_up");
                    jsonObject.put("position", "书架");
                    AdTrackHelper.trackEvent("pop_window", jsonObject);
                    break;
            }
        } catch (Exception e) {
            //do nothing
        }

    }

    /**
     * 页面访问量
     */
    public static void trackViewScreenActivity(Activity activity) {
        // Both page-view helpers hand their argument to the SDK's view-screen tracking. The object
        // overload covers screens that are not Activities.
        SensorsDataAPI.sharedInstance().trackViewScreen(activity);
    }

    /***
     * 页面访问量
     */
    public static void trackViewScreenObject(Object obj) {//需要传object跟activity不一样
        SensorsDataAPI.sharedInstance().trackViewScreen(obj);
    }

    /**
     * Unlike most get_Item helpers, this sends through MineRely.sensorsTrack. The page and block
     * the caller passes are kept, and no from_page fields are added.
     */
    public static void trackGetItem(String page, String block, String position, String content, String button) {
        try {
            JSONObject map = new JSONObject();
            map.put(PAGE, page);
            map.put(BLOCK, block);
            map.put(POSITION, position);
            map.put(CONTENT, content);
            map.put(BUTTON, button);
            MineRely.sensorsTrack(GET_ITEM, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * book_source is always sent here, with no -1 sentinel as in the click helper.
     */
    public static void trackItemShow(String item_id, String show_location, String item_type, int bookSource) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(SHOW_LOCATION, show_location);
            jsonObject.put(ITEM_ID, item_id);
            jsonObject.put(ITEM_TYPE, item_type);
            jsonObject.put("book_source", bookSource);
            track(ITEM_SHOW, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments are shifted: button goes to position, ui goes to button and position goes to
     * content. The marker flag keeps the given page, while page_type is taken from currentBundle.
     * track strips the marker before sending.
     */
    public static void trackPageClick(String eventId, String current_page, String button, String ui, String position) {
        try {
            JSONObject map = new JSONObject();
            map.put(PAGE, current_page);
            putFromBundle(map, AdStatistics.PAGE_TYPE);
            map.put("isNotReplacePage___", true);
            map.put(POSITION, button);
            map.put(BUTTON, ui);
            map.put(CONTENT, position);
            track(eventId, map);
        } catch (Exception e) {
            //do nothing
        }
    }


    /**
     * 浏览历史记录埋点
     */
    public static void trackBrowsingHistory(String position, String bar_tab, String top_tab, String top2_tab, String duanju_name, String duanju_id) {
        // Every field is put even when null, and a null value leaves that key out of the event.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(POSITION, position);
            jsonObject.put(BAR_TAB, bar_tab);
            jsonObject.put(TOP_TAB, top_tab);
            jsonObject.put(TOP2_TAB, top2_tab);
            jsonObject.put(DUANJU_NAME, duanju_name);
            jsonObject.put("duanju_id", duanju_id);
            track("get_browsinghistory_content", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites any value already under the key with the bundle's value, or "none" when the
     * bundle has nothing usable.
     */
    public static void putFromBundle(JSONObject props, String key) throws Exception {
        props.put(key, getBundleString(currentBundle, key));
    }

    /**
     * Adds page context to an event and sends it, and prints any exception. page and page_type are
     * replaced from currentBundle unless the page is one of four fixed names, the event is one of
     * the two freq events, or the marker flag is set. from_page and from_page_type are replaced
     * unless __custom_from_page is set. Both markers are removed before the SDK sees the payload.
     */
    public static void track(String eventName, JSONObject properties) {
        try {
            if (!"视频频道页".equals(properties.optString("page"))
                    && !"广告点击行为会员插页".equals(properties.optString("page"))
                    && !"福利商城".equals(properties.optString("page"))
                    && !"体验会员到期提醒会员插页".equals(properties.optString("page"))
                    && !"click_freq_content".equals(eventName)
                    && !"get_freq_content".equals(eventName)
                    && !properties.optBoolean("isNotReplacePage___")) {
                putFromBundle(properties, AdStatistics.PAGE_TYPE);
                putFromBundle(properties, AdStatistics.PAGE);
            }
            // Events built with __custom_from_page, such as the preference-start events, keep
            // their own from-page values here.
            if (!properties.optBoolean("__custom_from_page", false)) {
                putFromBundle(properties, AdStatistics.FROM_PAGE_TYPE);
                putFromBundle(properties, AdStatistics.FROM_PAGE);
            }
            // The markers are removed whichever branch ran, so they never reach the SDK as real
            // properties.
            properties.remove("isNotReplacePage___");
            properties.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like track, but page and page_type are never replaced. Callers that set their own page use
     * this while still getting the from-page fields.
     */
    public static void trackWithPage(String eventName, JSONObject properties) {
        try {
            if (!properties.optBoolean("__custom_from_page", false)) {
                putFromBundle(properties, AdStatistics.FROM_PAGE_TYPE);
                putFromBundle(properties, AdStatistics.FROM_PAGE);
            }
            properties.remove("isNotReplacePage___");
            properties.remove("__custom_from_page");
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "none" when the bundle is null, the key is empty, or the value is missing, null or
     * only whitespace. For example, "  " gives "none" and " Home " is returned untrimmed.
     */
    private static String getBundleString(Bundle bundle, String key) {
        if (bundle != null && !TextUtils.isEmpty(key)) {
            String value = bundle.getString(key, "none");
            if (!TextUtils.isEmpty(value.trim())) {
                return value;
            }
        }
        return "none";
    }

    /**
     * Exposure of a book recommended inside a chapter. The chapter, the book and the clicked item
     * ids are passed through unchanged.
     */
    public static void trackReadingExposureBookshow(int chapters_id, String item_id, String click_item_id) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(CHAPTERS_ID, chapters_id);
            jsonObject.put(ITEM_ID, item_id);
            jsonObject.put(CLICK_ITEM_ID, click_item_id);
            track(READING_EXPOSURE_BOOKSHOW, jsonObject);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * position is fixed to the reader page. Unlike the unlock helpers, no block or content is set.
     */
    public static void trackReadClickItem(String item_id, int chapters_id, String button) {
        try {

            JSONObject map = new JSONObject();
            map.put(POSITION, "阅读页");
            map.put(AdStatistics.ITEM_ID, item_id);
            map.put(AdStatistics.CHAPTERS_ID, chapters_id);
            map.put(AdStatistics.BUTTON, button);
            track(AdStatistics.CLICK_ITEM, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackTtsDay(String result, String msg) {
        trackResultMsg("task_ttsday", result, msg);
    }

    public static void trackTtsFirst(String result, String msg) {
        trackResultMsg("task_ttsfirst", result, msg);
    }

    /**
     * Shared by both free-listening-time grants. result is expected to be one of the TAG_GIVE_*
     * values, and msg carries any detail.
     */
    private static void trackResultMsg(String event, String result, String msg) {
        try {
            JSONObject map = new JSONObject();
            map.put("result", result);
            map.put("msg", msg);
            track(event, map);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * 上报token加载信息
     */
    public static void trackLoadToken(int id, int len, int tokenLen, String tempSb) {
        // The int passed as len is sent under chapter_id, and tempSb is sent as it is.
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("book_id", id);
            jsObj.put("chapter_id", len);
            jsObj.put("token_len", tokenLen);
            jsObj.put("tempSb", tempSb);
            MineRely.sensorsTrack("load_token", jsObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackThirtyTaskEvent(String result, String msg, String err_msg) {
        // Continues only when CHANNEL_ID occurs as a substring of the comma-separated literal,
        // e.g. "124002". For other channels nothing is sent.
        if (!"124002,131131".contains(Device.CHANNEL_ID)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", "30日任务关书弹窗");
            jsonObject.put("result", result);
            jsonObject.put("msg", msg);
            jsonObject.put("err_msg", err_msg);
            track(GET_ITEM, jsonObject);
            // The payload is also written to the debug log, but only in debuggable builds.
            if (PluginRely.isDebuggable()) {
                LOG.D("thirty_task_event", jsonObject.toString());
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    public static void noop(int goldCost, int bid, String packetId, String index, String source, int bonusId) {
    }

    /** Sends event with the given key/value pairs (null values are left out). */
    private static void trackPairs(String event, Object... pairs) {
        // Reads the arguments as key, value pairs in order, and an odd trailing element is
        // ignored. putOpt skips pairs whose key or value is null. A non-String key throws, ending
        // the loop, and the pairs read so far are still sent. Example: ("a", 1, "b", null) gives
        // {"a":1}.
        JSONObject json = new JSONObject();
        try {
            for (int k = 0; k + 1 < pairs.length; k += 2) {
                json.putOpt((String) pairs[k], pairs[k + 1]);
            }
        } catch (Exception ignored) {
        }
        track(event, json);
    }

    public static void trackUnlock(String action, String bookId, int chapterIndex, int unlockType, String ruleType) {
        // The click and exposure variants share one payload shape. The chapter index goes under
        // chapter_number.
        trackPairs("unlock_click", CONTENT, action, BOOK_ID, bookId, CHAPTER_NUMBER, chapterIndex, "unlock_type", unlockType, "rule_type", ruleType);
    }

    public static void trackExpose(String action, String bookId, int chapterIndex, int unlockType, String ruleType) {
        trackPairs("unlock_expose", CONTENT, action, BOOK_ID, bookId, CHAPTER_NUMBER, chapterIndex, "unlock_type", unlockType, "rule_type", ruleType);
    }

    /**
     * The unlock ad exposure is sent as get_Item, with the ad info and rule type beside the
     * position.
     */
    public static void trackGetUnlockItem(String action, String position, int chapterIndex, String adInfo, String ruleType) {
        trackPairs(GET_ITEM, CONTENT, action, POSITION, position, CHAPTER_NUMBER, chapterIndex, "ad_info", adInfo, "rule_type", ruleType);
    }

    /**
     * The event name itself is the READ_PAGE_MENU display string, and the type goes under
     * item_type.
     */
    public static void trackMenuAction(String bookId, String type, String block, String content) {
        trackPairs(READ_PAGE_MENU, BOOK_ID, bookId, "item_type", type, BLOCK, block, CONTENT, content);
    }

    public static void operationWhileReading(String bookId, String type, String block, String content) {
        trackPairs(OPERATION_WHILE_READING, BOOK_ID, bookId, "item_type", type, BLOCK, block, CONTENT, content);
    }

    public static void trackSettingClick(String bookId, int chapterId, String content) {
        trackPairs("read_setting_click", BOOK_ID, bookId, CHAPTER_NUMBER, chapterId, CONTENT, content);
    }

    public static void isHorizontalScreen(String bookId, int chapterId, String content) {
        trackPairs("read_setting_change", BOOK_ID, bookId, CHAPTER_NUMBER, chapterId, CONTENT, content);
    }

    /**
     * The join_bookshelf event reports success_or_not as a boolean here, while trackJoinBookshelf
     * uses is_user_add.
     */
    public static void trackAddBookshelf(String bookId, boolean added, String position) {
        trackPairs(JOIN_BOOKSHELF, BOOK_ID, bookId, SUCCESS_OR_NOT, added, POSITION, position);
    }

    /**
     * The marker flag keeps the caller's page and page_type, which track would otherwise replace
     * from currentBundle.
     */
    public static void trackItemClick(String event, String page, String pageType, String content, String itemId) {
        trackPairs(event, PAGE, page, PAGE_TYPE, pageType, CONTENT, content, ITEM_ID, itemId, "isNotReplacePage___", true);
    }

    public static void bookstoreUncompleteQuantity(String event, String page, String pageType, String itemId, String content) {
        trackPairs(event, PAGE, page, PAGE_TYPE, pageType, ITEM_ID, itemId, CONTENT, content, "isNotReplacePage___", true);
    }

    /**
     * A null extra map is treated as empty. The fixed type, result, step and book_id fields are
     * put after the map is copied, so they replace any same-named entries in extra.
     */
    public static void popWindow(String event, int type, String result, String step, String bookId, Map<String, String> extra) {
        JSONObject json = new JSONObject(extra == null ? new java.util.HashMap<String, String>() : extra);
        try {
            json.put("type", type).put(RESULT, result).put("step", step).put(BOOK_ID, bookId);
        } catch (Exception ignored) {
        }
        track(event, json);
    }

    /**
     * The advertising id: no OAID SDK is to be had here, so the stored id (PluginRely.getOaid)
     * is all there is; the launch screen hears at once that the ad id step is done (message 188).
     */
    public static void fetchAdId(Activity activity) {
        com.torbedor.iReader.app.APP.sendEmptyMessage(188);
    }

    public static void preloadSplashCache() {
        adCommand("command_preload_splash_cache");
    }

    public static void preloadSplashServerIp() {
        adCommand("command_preload_splash_server_ip");
    }

    /**
     * Sends the command name under "transact_command" to the ad module proxy. When the factory
     * returns no proxy, the command is silently skipped.
     */
    private static void adCommand(String command) {
        AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", command);
            proxy.transact(bundle, null);
        }
    }

    /** The campaign book's launch funnel: type, step, result and where it was opened from. */
    public static void reportToufang(int type, int step, String result, String msg, String bookId, int from) {
        // type and from travel as strings through the key map. Since task_toufang_result is not
        // one of calcToufangDuration's stage names, a "success" result reports a duration of 0,
        // and any other result reports now minus the launch time.
        Map<String, String> keys = new HashMap<>();
        keys.put("toufang_type", String.valueOf(type));
        keys.put("from", String.valueOf(from));
        trackLaunchEvent("task_toufang_result", step, result, msg, bookId, keys);
    }
}
