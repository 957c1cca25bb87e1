/*
 * Keeps the user's A/B experiment groups in memory as a map from experiment key to group name, and
 * answers feature checks by comparing cached groups with fixed group strings. fetchAbGroup fills
 * the map in two stages: it replays the last stored server response from SharedPreferences, then
 * asks the server for a comma-separated list of keys. Both stages go through parseAbResponse,
 * which writes each key/result pair with putGroup and then broadcasts message 210005. Many keys
 * are picked by TestEnvironment.mode or isEnabled, and the same selector methods build the request
 * and do the lookup, so a group is found only while the mode is the same as at fetch time. A
 * second map keeps override values, where the first write for a key wins.
 */
package com.torbedor.iReader.tools;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AB实验分流类
 */

public class ABTestUtil {

    private static final String logTag = "ABTestUtil";

    public static final String keyWByMode = "f_0689D395E6034A6D9BE574A3CBCECE55";

    /**
     * Static final, so the environment check runs once, when the class is initialized; changing
     * TestEnvironment later does not switch this key.
     */
    public static final String keyWByMode2 = com.torbedor.iReader.app.TestEnvironment.isEnabled()?
            "f_9B6BB80BE49747B7B704D70FD927E9D6" : "f_9E4396493ADC409A8CAB25750A8B4C04";

    /**
     * Picked once at class initialization, like keyWByMode2; fetchAbGroup sends it, and
     * getCurrentBtValue and isContinueReadBt1 read it back.
     */
    public static final String keyXByMode = com.torbedor.iReader.app.TestEnvironment.isEnabled()?
            "f_8E1F426CE17F4B62BAF6CD1B6EA20183" : "f_5155B4C2C4E844A59493ABE247508A24";

    public static final String abKeyA = "f_6A86F201CF9D48FB8189B7EFED8CB2EB";
    public static final String abKeyB = "f_ADF131E57C054198B034ABB28366077E";
    public static final String abKeyC = "f_E8B1F3D89B0F4D1DAC36EEC231A39A89";


    public static final String abKeyG = "f_922EA96C73344B4CA09AAD4E249AF83D";
    public static final String abKeyH = "f_58CB1090300F4A68990DE6F6C4AF4A1D";
    public static final String abKeyI = "f_30FABF6F7CB74A9D8B2C6D1767C4831F";
    public static final String abKeyJ = "f_19F83A8D653A4E1D9295706F6675DC7A";
    public static final String abKeyK = "f_2F0501FF48894B508EF4D4E72DFBF106";
    public static final String abKeyL = "f_5931ECDA2FCF405CB42CE8FFF0B8ECAD";
    public static final String abKeyM = "f_E6FB454E426E463E94F4827D27F7CEDD";
    public static final String abKeyN = "f_E97823CE44CE4F8E97A9F5CEC812A19E";
    public static final String abKeyO = "f_1CE4D72C7A8F489D81B08253503AF502";
    public static final String abKeyP = "f_0D52CB4EA16C4EA5846A4F38CB76CD11";
    public static final String abKeyQ = "f_38AC07513AD34B388FA999475FF80121";
    public static final String abKeyR = "f_2DC61D9988B146A0BA563BA475B962D2";
    public static final String abKeyS = "f_61C8CE9B9C864D1DBC09B45A6125C525";
    public static final String abKeyT = "f_1520EF2813474E23AD7E1AC444C1A854";
    public static final String abKeyU = "f_486CC01992344A9183ABABDBB16D3E00";
    public static final String abKeyV = "f_837AF12A46984D2798CC597291ADD8BF";
    public static final String abKeyW = "f_33CA15D2951F4DDF9EBCDFC1D72E6C6D";
    public static final String abKeyX = "f_9A8279F9BA074A8DB648A437C1295ED7";
    public static final String abKeyY = "f_A7FD7BCB9C6540A5BD297A223B654731";
    public static final String abKeyZ = "f_A91EBF7A725A49398E71A37035E475CD";
    public static final String abKeyLowerA0 = "f_F836A926118F458184D65AC2C6928506";
    public static final String abKeyLowerB0 = "f_2B0FC0D91E0D4345B9596960191F5F66";
    public static final String abKeyLowerC0 = "f_5876C190E98D4B47B51BC298F91EF047";
    /**
     * Not final: fetchAbGroup replaces it with abKeyLowerE0 when the test environment is enabled,
     * and isBt1ForKeyW and ensureDefaultGroup read whatever it holds when they are called, so a
     * group stored under the old key is no longer seen after the swap.
     */
    public static String activeKeyD = "f_04756D3E768D4B9AB5FE32E15840886E";
    public static final String abKeyLowerE0 = "f_E41EBCA87E1D4FBD9AE96928CC0A9268";
    public static final String abKeyLowerF0 = "f_074847D8ED9145EC9810BE484E628F20";
    public static final String abKeyLowerG0 = "f_9741C4DFD47742F287BCE6A2D8BD30DF";
    public static final String abKeyLowerO = "f_36A8D71C988A41E5B21FEB60F09DA24F";
    public static final String abKeyLowerP = "f_CA1500855E7F41E0B263648F865829D3";

    /**
     * Plain-name keys like this one are not in the request list built by fetchAbGroup;
     * getDefaultValueForKey gives "old" for this key.
     */
    public static final String tfReadQuitKey = "tfReadQuit";
    public static final String yValue = "Y";
    public static final String nValue = "N";

    public static final String bookEndKey = "bookEnd";
    public static final String componentKey = "component";
    public static final String sevenDaysAdKey = "sevenDaysAd";
    public static final String continueReadButtonKey = "continueReadButton";
    public static final String vipEntranceKey = "vipEntrance";
    public static final String vipExpireKey = "vipExpire";
    public static final String vipPageKey = "vipPage";
    public static final String vipWebviewKey = "vipWebview";
    public static final String browseTaskKey = "browseTask";
    private static final String continueReading3StyleKey = "continueReading3Style";
    /**
     * 阅读器顶部样式实验
     */
    public static final String readTopStyleKey = "readTopStyle";
    /**
     * 提现过程调整  withdrawProcess
     * <ul>
     *     <li>old : 老版</li>
     *     <li>new : 新版</li>
     * </ul>
     */
    public static final String withdrawProcessKey = "withdrawProcess";
    /**
     * 无阅读通知弹窗实验 noReadNoticeBar
     */
    public static final String noReadNoticeBarKey = "noReadNoticeBar";
    /**
     * 阅读页金币样式实验 readGoldStyle
     */
    public static final String readGoldStyleKey = "readGoldStyle";
    /**
     * 表情互动实验 emojiInteraction
     * <ul>
     *     <li>new : 新版</li>
     * </ul>
     */
    public static final String emojiInteractionKey = "emojiInteraction";

    public static final String abKeyLowerQ = "f_933F9E09E3D14191AF5F1DE47969F3A7";
    public static final String abKeyLowerR = "f_E3F0E54160254DDB91B2A266F5C95618";
    @Deprecated
    public static final String abKeyLowerS = "f_2CC432BFC28646A4BACB3D288142E932";
    public static final String abKeyLowerT = "f_CAE0408DED414DD483E7CB3615BDB89F";
    public static final String abKeyLowerU = "f_1F359588CA1E458F913EB8768914F402";
    public static final String abKeyLowerV = "f_4C1CB9CDA3E745EE9B7F8B827F95C992";
    @Deprecated
    public static final String abKeyLowerW = "f_9F316DF037DE4944A3F8CDBD53A56562";
    @Deprecated
    public static final String abKeyLowerY = "f_D43A6D77A09F4DB8904BBEB5F4D21F95";
    public static final String abKeyLowerZ = "f_4166CE9CF98D4B50A00774A63FC09EE3";

    public static final String continueReadingKey = "continueReading";

    public static final String bt0Value = "bt0";
    public static final String bt1Value = "bt1";
    public static final String newValue = "new";
    public static final String oldValue = "old";

    public static final String new1Value = "new1";
    public static final String new2Value = "new2";
    public static final String new3Value = "new3";

    public static final String bt1ValueA = "bt1";
    public static final String bt2ValueA = "bt2";
    public static final String bt0ValueB = "bt0";
    public static final String bt0ValueC = "bt0";

    public static final String nonGroupValue = "non_group";
    public static final String onlineGroupValue = "online_group";
    public static final String newStyleGroupValue = "newstyle_group";


    /**
     * The annotation has SOURCE retention, so only the int values exist at runtime; fetchAbGroup
     * treats any value other than 0 and 1 the same way as FIRST_CACHE_THEN_NET.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FetcherModel {
        int ONLY_CACHE = 0;
        int ONLY_NET = 1;
        int FIRST_CACHE_THEN_NET = 2;
    }
    
    /**
     * 缓存用户分组信息
     */
    private static ConcurrentHashMap<String, String> userGroupCache = new ConcurrentHashMap<>();
    /**
     * Unlike userGroupCache, this map keeps the first value stored for a key (see
     * putOverrideValue) until clearOverrideCache empties it.
     */
    private static ConcurrentHashMap<String, String> overrideCache = new ConcurrentHashMap<>();

    public static class RushUpdatingConfig {
        public static final String newGroupOneValue = "new-1";
        public static final String newGroupTwoValue = "new-2";
        public static final String rushUpdatingKey = "rushUpdating";

        public static boolean isRushUpdating() {
            getCachedValue(rushUpdatingKey);
            return false;
        }

        public static boolean isDefaultEnabled() {
            return true;
        }
    }

    /**
     * 取得key的默认值
     */
    private static String getDefaultValueForKey(String key) {
        // Fallback for top-level body entries in parseAbResponse: "old" for withdrawProcess and
        // tfReadQuit, and an empty string for every other key; a null key would throw in the
        // String switch.
        switch (key) {
            case withdrawProcessKey:
            case tfReadQuitKey:
                return oldValue;
            default:
                return "";
        }
    }

    /**
     * get AB test cached value
     *
     * @param key
     *
     * @return user group
     */
    public static String getCachedValue(String key) {
        // Returns null when the key was never stored; ConcurrentHashMap throws on a null key, so
        // callers must pass a non-null key.
        return userGroupCache != null ? userGroupCache.get(key) : null;
    }

    /**
     * 根据key值获得对应的value
     *
     * @param key
     *
     * @return
     */
    public static String getOverrideValue(String key) {
        return overrideCache != null ? overrideCache.get(key) : null;
    }

    /**
     * put ab test cache
     *
     * @param key
     * @param value
     */
    public static void putGroup(String key, String value) {
        // Empty keys are dropped; for example, an ab_results item with no "key" field gives ""
        // from optString and is skipped.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (userGroupCache == null) {
            userGroupCache = new ConcurrentHashMap<>();
        }
        // A later write replaces an earlier one, so the network parse overrides values replayed
        // from cache, while keys missing from the new response keep their older group.
        // ConcurrentHashMap rejects null values.
        userGroupCache.put(key, value);
    }

    private static void putOverrideValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (overrideCache == null) {
            overrideCache = new ConcurrentHashMap<>();
        }
        // First write wins: a second value for the same key is ignored until the cache is cleared.
        if (!overrideCache.containsKey(key)) {
            overrideCache.put(key, value);
        }
    }

    private static void clearOverrideCache() {
        if (overrideCache != null) {
            overrideCache.clear();
        }
    }

    /**
     * parse ab result
     *
     * @param response
     * @param update
     */
    private static void parseAbResponse(String response, boolean update) {
        // Each failure path (empty text, bad JSON, non-zero code) sends message 210012 only when
        // update is true, that is, for a network response; a failed cache replay returns silently.
        if (TextUtils.isEmpty(response)) {
            if (update) {
                APP.sendEmptyMessage(210012);
            }
            return;
        }
        JSONObject jObj;
        try {
            jObj = new JSONObject(response);
        } catch (JSONException e) {
            if (update) {
                APP.sendEmptyMessage(210012);
            }
            return;
        }
        JSONObject body;
        // optInt gives 0 when "code" is missing, so a response such as {"body":{}} counts as a
        // success.
        int code = jObj.optInt("code");
        if (code != 0) {
            if (update) {
                APP.sendEmptyMessage(210012);
            }
            return;
        }
        // Only a successful network response is written to SharedPreferences, so a bad reply never
        // replaces the stored one that fetchAbGroup replays next time.
        if (update) {
            SPHelper.getInstance().setString("sp_key_user_group", response);
        }
        String key;
        body = jObj.optJSONObject("body");
        if (body != null) {
            Iterator<String> keys = body.keys();
            while (keys.hasNext()) {
                key = keys.next();
                // "ab_results" holds an array of {key, result} objects, and each one is stored
                // under its own key; any other body field is stored under its own name, so
                // {"withdrawProcess":"new"} caches withdrawProcess=new.
                if ("ab_results".equals(key)) {
                    JSONArray items = body.optJSONArray(key);
                    if (items != null) {
                        int len = items.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject item = items.optJSONObject(i);
                            putGroup(item.optString("key"), item.optString("result"));
                        }
                    }
                } else {
                    putGroup(key, body.optString(key, getDefaultValueForKey(key)));
                }
            }
        }
        // Sent after every successful parse, including the cache replay with update false, so
        // listeners hear it once per stage of fetchAbGroup.
        APP.sendEmptyMessage(210005);
    }

    /**
     * getNewStyleGroupName returns the fixed "newstyle_group", so this evaluates to false;
     * isNewStyleGroup, by the same route, evaluates to true.
     */
    public static boolean isAbTestEnabled() {
        String group = getNewStyleGroupName();
        return !"newstyle_group".equalsIgnoreCase(group) && !"non_group".equalsIgnoreCase(group);
    }


    /**
     * 是否属于新样式组
     *
     * @return 是否属于新样式组
     */
    public static boolean isNewStyleGroup() {
        String group = getNewStyleGroupName();
        return "newstyle_group".equalsIgnoreCase(group);
    }

    /**
     * Mode 1 picks abKeyB and any other mode picks abKeyC; fetchAbGroup calls this same method to
     * build the request, so lookup and request agree.
     */
    public static String getNewStyleKeyI() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyB : abKeyC;
    }

    public static String getNewStyleKeyM() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyT : abKeyU;
    }

    /**
     * Returns a constant and not a cached group, so the checks built on it do not depend on server
     * data.
     */
    private static String getNewStyleGroupName() {
        return newStyleGroupValue;
    }

    /**
     * Reads activeKeyD at call time, so the answer depends on whether fetchAbGroup has already
     * swapped that key.
     */
    public static boolean isBt1ForKeyW() {
        return "bt1".equals(getCachedValue(activeKeyD));
    }

    public static String getGroupForKeyLowerR() {
        return getCachedValue(abKeyLowerR);
    }

    public static String getGroupForKeyLowerP() {
        return getCachedValue(abKeyLowerP);
    }


    public static String getGroupForKeyLowerQ() {
        return getCachedValue(abKeyLowerQ);
    }

    public static boolean isNewForKeyB0() {
        return "new".equals(getCachedValue(abKeyK));
    }

    public static boolean isNewForKeyP() {
        return "new".equals(getCachedValue(getKeyZOrAByMode()));
    }

    /**
     * TextUtils.equals returns false for a null group, so an experiment with no cached result is
     * neither bt2 nor bt3.
     */
    public static boolean isBt2OrBt3ForKeyO() {
        String group = getComponentGroup();
        return TextUtils.equals(group,"bt2") || TextUtils.equals(group,"bt3");
    }

    public static boolean isBt2OrBt3ForKeyQ() {
        String group = getGroupForKeyT();
        return TextUtils.equals(group,"bt2") || TextUtils.equals(group,"bt3");
    }

    public static boolean isBt1OrBt2ForKeyD0() {
        String group = getGroupForKeyP();
        return TextUtils.equals(group,"bt1") || TextUtils.equals(group,"bt2");
    }

    /**
     * Uses keyWByMode, the one W key that does not depend on the environment; true only for an
     * exact "N".
     */
    public static boolean isNForKeyY() {
        return nValue.equals(getCachedValue(keyWByMode));
    }

    /**
     * Same test as isAbTestEnabled; with the fixed group name it evaluates to false.
     */
    public static boolean isNotNewOrNonGroupS() {
        String group = getNewStyleGroupName();
        return !newStyleGroupValue.equalsIgnoreCase(group) && !nonGroupValue.equalsIgnoreCase(group);
    }

    public static boolean isBt1ForKeyZ() {
        return TextUtils.equals(getGroupForKeyY(), "bt1");
    }

    public static boolean isYForKeyN() {
        return "Y".equals(getCachedValue(abKeyI));
    }

    public static boolean isYForKeyO() {
        return "Y".equals(getCachedValue(abKeyG));
    }

    public static boolean isNewStyleForKeyE() {
        return "new".equals(getCachedValue(abKeyL));
    }

    public static String getFlowVersion() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyN : abKeyO;
    }

    /**
     * This and the private readers below resolve their keys through the mode selectors on each
     * call, matching the keys fetchAbGroup put in its request.
     */
    private static String getGroupForKeyP() {
        return getCachedValue(getKeyXOrYByMode());
    }

    private static String getGroupForKeyT() {
        return getCachedValue(getKeyZOrA0ByMode());
    }

    private static String getCurrentBtValue() {
        return getCachedValue(keyXByMode);
    }

    private static String getGroupForKeyY() {
        return getCachedValue(getKeyF0OrG0ByMode());
    }

    private static String getComponentGroup() {
        return getCachedValue(getKeyB0OrC0ByMode());
    }

    private static String getFreeAdEntranceGroup() {
        return getCachedValue(abKeyJ);
    }

    /**
     * Fills bt1 only when no group exists for the current activeKeyD, so a group loaded from cache
     * or network wins; a later parse overwrites this default through putGroup.
     */
    public static void ensureDefaultGroup() {
        if (userGroupCache != null && !userGroupCache.containsKey(activeKeyD)) {
            userGroupCache.put(activeKeyD, bt1Value);
        }
    }

    @Nullable
    public static String getFlowVersionNullable() {
        return "flow2";
    }


    public static boolean alwaysTrue() {
        return true;
    }

    @Deprecated
    public static boolean alwaysTrueDeprecated() {
        return true;
    }

    public static boolean alwaysFalse() {
        return false;
    }

    public static boolean alwaysTrueDefault() {
        return true;
    }

    public static boolean isBt1OrBt2ForKeyC() {
        // Reads the mode-picked V/W key twice; true for "bt1" or "bt2", false when the key is
        // absent.
        return TextUtils.equals(getCurrentGroupValue(), bt1Value) || TextUtils.equals(getCurrentGroupValue(), bt2ValueA);
    }

    public static boolean isBt2ForKeyC() {
        return TextUtils.equals(getCurrentGroupValue(), bt2ValueA);
    }

    /**
     * True only for an exact "test1" group on abKeyLowerU.
     */
    public static boolean isTest1() {
        String value = getCachedValue(abKeyLowerU);
        if ("test1".equals(value)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only for a non-VIP user whose abKeyJ group is exactly "new": group "new" with
     * isVip false gives true, a VIP user gives false, and a missing group gives false.
     */
    public static boolean shouldShowFreeAdEntrance() {
        boolean isFreeAdEntranceNewStyle = false;
        String group = getFreeAdEntranceGroup();
        if (!TextUtils.isEmpty(group) && "new".equals(group)) {
            isFreeAdEntranceNewStyle = true;
        }
        boolean isVipUser = com.torbedor.iReader.read.ui.manager.VipManager.getInstance().isVip();
        LOG.D("[EXEMPT_AD_TIME]-[DJ_FREE_AD_ENTRANCE]", " isFreeAdEntranceNewStyle " + isFreeAdEntranceNewStyle + " isVip " + isVipUser);
        return !isFreeAdEntranceNewStyle || isVipUser ? false : true;
    }

    /**
     * The first call, when the stored time is 0, records the current time and returns false. The
     * stored time is not written again, so once DATE.getOffsetDay reports an offset of 3 or more,
     * every later call returns true.
     */
    public static boolean shouldShowContinueReadPrompt() {
        long lastTime = SPHelper.getInstance().getLong("SP_KEY_CONTINUE_READ_TIME", 0);
        long current = Util.getServerTimeOrPhoneTime();
        int offsetDay = DATE.getOffsetDay(current, lastTime);
        if (lastTime > 0) {
            return offsetDay >= 3;
        } else {
            // 首次调用时记录时间，本次不提示
            SPHelper.getInstance().setLong("SP_KEY_CONTINUE_READ_TIME", current);
            return false;
        }
    }

    /**
     * A cached "test4" matches any requested value; otherwise the match is exact, and value must
     * be non-null because equals is called on it.
     */
    public static boolean isContinueReadButtonMatch(String value) {
        String realValue = getCachedValue(continueReadButtonKey);
        if ("test4".equals(realValue)) {
            return true;
        } else {
            return value.equals(realValue);
        }
    }

    public static boolean isContinueReadBt1() {
        return TextUtils.equals(getCurrentBtValue(), bt1Value);
    }

    /**
     * An empty or missing group hides the component; only an exact "bt1" shows it, and the debug
     * logs run only in debuggable builds.
     */
    public static boolean isComponentVisible() {
        String value = getCachedValue(componentKey);
        if (TextUtils.isEmpty(value)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("widget_read_abTest", "AB配置为空，默认不显示");
            }
            return false;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("widget_read_abTest", "AB配置为：" + value + "-->显示小组件：" + value.equals("bt1"));
        }
        return TextUtils.equals(value, bt1Value);
    }

    public static boolean isNewStyleForKeyF() {
        String group = getCachedValue(getNewStyleKeyI());
        return "new".equals(group);
    }

    public static boolean isEmojiInteractionNew() {
        String group = getCachedValue(emojiInteractionKey);
        return "new".equals(group);
    }

    public static boolean isVipWebviewBt1() {
        String value = getCachedValue(vipWebviewKey);
        return "bt1".equals(value);
    }

    public static boolean isNewStyleForKeyK() {
        String group = getCachedValue(getNewStyleKeyM());
        return "new".equals(group);
    }


    /**
     * 用户请求分流的方式
     */
    public static void fetchAbGroup(int fetchModel) {
        // Every mode except ONLY_NET replays the stored response and the stored VIP groups first,
        // so cached groups are ready before the network reply, which may never arrive.
        if (fetchModel != FetcherModel.ONLY_NET) {
            // load data from SharedPreference
            parseAbResponse(SPHelper.getInstance().getString("sp_key_user_group", null), false);
            loadVipGroupsFromSp();
        }

        if (fetchModel == FetcherModel.ONLY_CACHE) {
            return;
        }


        // The swap happens before the key list is built, so the request asks for the test key and
        // isBt1ForKeyW reads that same key afterward.
        if (com.torbedor.iReader.app.TestEnvironment.isEnabled()) {
            activeKeyD = abKeyLowerE0;
        }
        String url = PluginRely.appendURLParam(URL.URL_GET_USER_ABGROUP);
        String postParams;
        try {
            StringBuilder sb = new StringBuilder();
            // Mode-dependent keys are resolved here, at request time, and joined with commas; the
            // string is posted as the ab_keys form field.
            sb.append("f_C145F56E73EA47C0B8DF1617BCA099C6").append(",")
                    .append(abKeyLowerO).append(",")
                    .append(abKeyLowerP).append(",")
                    .append(abKeyLowerQ).append(",")
                    .append(abKeyLowerR).append(",")
                    .append(abKeyLowerU).append(",")
                    .append(abKeyLowerV).append(",")
                    .append(abKeyLowerT).append(",")
                    .append(keyWByMode).append(",")
                    .append(abKeyG).append(",")
                    .append(abKeyG).append(",")
                    .append(abKeyI).append(",")
                    .append(abKeyJ).append(",")
                    .append(abKeyK).append(",")
                    .append(abKeyL).append(",")
                    .append(abKeyM).append(",")
                    .append(abKeyH).append(",")
                    .append(abKeyP).append(",")
                    .append(abKeyQ).append(",")
                    .append(getKeyZOrAByMode()).append(",")
                    .append(getNewStyleKeyI()).append(",")
                    .append(getKeyROrSByMode()).append(",")
                    .append(getNewStyleKeyM()).append(",")
                    .append(getCurrentKeyName()).append(",")
                    .append(getKeyXOrYByMode()).append(",")
                    .append(getKeyZOrA0ByMode()).append(",")
                    .append(getKeyB0OrC0ByMode()).append(",")
                    .append(keyXByMode).append(",")
                    .append(getKeyF0OrG0ByMode()).append(",")
                    .append(activeKeyD);
            String url2 = sb.toString();
            LOG.I(logTag, "url :" + sb);
            url = PluginRely.appendURLParam(url);
            postParams = "ab_keys=" + url2;
            PluginRely.postUrlString(false, url, new PluginRely.IPluginHttpListener() {

                @Override
                public void onHttpEvent(int httpEventType, final Object data, Object... objects) {
                    switch (httpEventType) {
                        // Event 5 carries the response text, which is parsed with update set to
                        // true so it is stored; event 0 is only logged, and the groups already
                        // cached stay in place.
                        case 5:
                            LOG.I(logTag, "ABTestUtil#fetcherABGroup   实验结果:" + data.toString());
                            parseAbResponse(data.toString(), true);
                            break;
                        case 0:
                            LOG.E(logTag, "ABTestUtil   ab 实验结果 error:");
                            break;
                        default:
                            break;
                    }
                }
            }, null, postParams);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Each selector below returns its first key when TestEnvironment.mode is 1 and its second key
     * otherwise; the request and the readers use the same selectors.
     */
    public static String getKeyZOrAByMode() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyLowerZ : abKeyA;
    }

    public static String getKeyXOrYByMode() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyX : abKeyY;
    }

    public static String getKeyZOrA0ByMode() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyZ : abKeyLowerA0;
    }

    public static String getKeyROrSByMode() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyR : abKeyS;
    }

    public static String getKeyB0OrC0ByMode() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyLowerB0 : abKeyLowerC0;
    }

    public static String getKeyF0OrG0ByMode() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyLowerF0 : abKeyLowerG0;
    }

    public static String getCurrentKeyName() {
        return com.torbedor.iReader.app.TestEnvironment.mode == 1 ? abKeyV : abKeyW;
    }

    /**
     * A missing group counts as not new; the parser's default "old" also gives false, and only an
     * exact "new" gives true.
     */
    public static boolean isTfReadQuitNew() {
        String group = getCachedValue(tfReadQuitKey);
        if (TextUtils.isEmpty(group)) {
            return false;
        }
        return group.equals(newValue);
    }

    /**
     * Same rule as isTfReadQuitNew, applied to the withdrawProcess group, whose parse default is
     * also "old".
     */
    public static boolean isWithdrawProcessNew() {
        String group = getCachedValue(withdrawProcessKey);
        if (TextUtils.isEmpty(group)) {
            return false;
        }
        return group.equals(newValue);
    }

    /**
     * Reads abKeyLowerV directly, without going through a mode selector.
     */
    public static String getCachedFirstGroup() {
        return userGroupCache != null ? userGroupCache.get(abKeyLowerV) : null;
    }

    private static String getCurrentGroupValue() {
        return getCachedValue(getCurrentKeyName());
    }

    /**
     * These groups come from their own SharedPreferences entries, not from the server response,
     * and are stored under plain names. A missing entry stores "", which putGroup accepts because
     * it only checks the key.
     */
    public static void loadVipGroupsFromSp() {
        putGroup(vipEntranceKey, SPHelper.getInstance().getString("sp_key_user_group_vip_entrance", ""));
        putGroup(vipExpireKey, SPHelper.getInstance().getString("sp_key_user_group_vip_expire", ""));
        putGroup(vipPageKey, SPHelper.getInstance().getString("sp_key_user_group_vip_page", ""));
    }

    /**
     * Serializes the whole group cache into two comma-joined strings built in one pass, so
     * positions line up: {a=x, b=y} gives standby1 "a,b," and standby2 "x,y,", each with a
     * trailing comma.
     */
    public static void putStandbyGroups(JSONObject body) {
        if (body != null) {
            StringBuilder key = new StringBuilder();
            StringBuilder value = new StringBuilder();
            for (Map.Entry<String, String> entry : userGroupCache.entrySet()) {
                key.append(entry.getKey()).append(",");
                value.append(entry.getValue()).append(",");
            }
            try {
                body.put("standby1", key.toString());
                body.put("standby2", value.toString());
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /** The new-user pages run for groups bt1 (preference page) and bt2 (preference and age) of key C. */
    public static boolean isCollectUserInfoEnabled() {
        return isBt1OrBt2ForKeyC();
    }

    /** The server's switch that turns the cold-start splash ad off. */
    public static boolean isSplashAdDisabled() {
        // Only the exact string "1" turns the switch on; a missing entry counts as off, as it does
        // for the two switches below.
        return "1".equals(getCachedValue("splash_ad_disabled"));
    }

    /** The server's switch for the launcher's uninstall shortcut. */
    public static boolean needShortcutUninstall() {
        return "1".equals(getCachedValue("shortcut_uninstall"));
    }

    /** The server's switch for chapter-end book recommendations. */
    public static boolean isEndChapterRecommendOpen() {
        return "1".equals(getCachedValue("end_chapter_recommend"));
    }

    /** The group of the continue-read finish rule ("exp-2": every book counts as finished). */
    public static String getKeyE933Value() {
        return getCachedValue("continue_read_finish_rule");
    }
}
