/*
 * Keeps the current user's account record in memory and keeps it in step with three stores:
 * SPHelper preferences, a CRC-checked backup file and, on read only, an older preference and file
 * layout. login() first restores the server access token, then loadAccount() tries each store in
 * turn and writes the record it finds back to the others. Each update method notifies
 * AccountNotifier before and after, changes accountInfo, parses any access token, rebuilds the
 * cached URL parameter strings and then persists. The class also builds signed and encrypted
 * request fragments and accepts a server access token only if this device model appears in its
 * device list.
 */
package com.torbedor.iReader.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.vellelor.iReader.ui.activity.PrivacyHelper;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppDataHelper;
import com.torbedor.iReader.app.DeviceIdHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.TokenStore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.ShelfRecordManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.CipherUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.MathUtil;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.utils.RsaCrypto;
import com.torbedor.utils.RsaSha1Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;
import com.torbedor.sls.tech.SlsReporter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton; every account read and write goes through the single accountInfo held
 * here, so callers must use getInstance() rather than keep their own AccountInfo.
 */
public class Account {

    /**
     * Name of the backup-dir file that holds the CRLF-separated account lines written by
     * saveBackupFile and read by loadFromBackupFile.
     */
    private static final String userDbName = "ireader2.db";
    /**
     * Name of the backup-dir file that holds the JSON login history read by readLoginRecord and
     * rewritten by saveLoginRecord.
     */
    private static final String loginDbName = "ireaderlg.db";

    private static final String appSecret = "YOUR_APP_SECRET";

    /**
     * Only this string's hashCode() is used, as the first decode seed tried for the stored UserZy
     * value in loadFromSharedPrefs.
     */
    public static final String zyeidPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAqSnnZ9BVOZjIMTkATIn29nM0hLOsQsXlPbqrGE4CUmDCncVBHdkfEIF73tSKjhYfLuPH1gDtHRKeCC1DQ4uYJL83oeHtXSldGUlfuv9rh0Q/2Hxl3iG8TUc1drTKTZFfkQWWseTb3vAx8Ggse9xZNTjI6enOEjNyGlAIF+RKrwIDAQAB";

    /**
     * Used to decrypt the symmetric key inside server access tokens, to encrypt the random key in
     * buildSignedToken and to encrypt the result of signUrl.
     */
    public static final String signPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFxo8kt6ftwFZ5QSXuVUOrQvYp4fLVQb3uK/sgYwuR0A+rYdp97UsrjVWGjUQBUhKvjhDcJ8MIY22FJ4y1m/qmbHAeNytfuP1pSnb34MEFV5tGUNvozAX/teuVARBLrlk9lql3ipJFKj0LWuZa7eHhX26OdyXDjuA+Xw0hkEuW2QIDAQAB";

    private static Account instance;
    /**
     * Together with loginResult, this makes only the first login() call fix the value returned by
     * isLoginSuccess.
     */
    private boolean firstLoad = true;
    private boolean loginResult = true;
    /**
     * Rebuilt from the token's device_list on every parseAndSaveAccessToken call that gets as far
     * as decrypting the payload.
     */
    private ArrayList<String> deviceList;
    /**
     * Label of the most recent key tried by tryDecodeZyeid; it is set before each attempt, so
     * after a failed chain it names the last key tried and the SLS report uses it.
     */
    private String keyType;//decodeZyeid
    /**
     * Message from the last tryDecodeZyeid failure that had one; it is kept across calls and only
     * replaced, never cleared.
     */
    private String errorMessage;
    /**
     * Reset to false at the start of each non-empty token parse and set to true only after the
     * device check passes, so a parse that throws leaves it false.
     */
    private boolean accessTokenValid;

    private static final int maxRetry = 3;
    private static final int keyTypeDefault = 1;
    private AccountInfo accountInfo = new AccountInfo();
    /**
     * Query fragment that includes usr=; rebuilt synchronously by updateUrlParam and null until
     * the first rebuild.
     */
    private String urlParam;
    /**
     * Same fragment without usr=; it is built on the application's posted queue, so it can lag
     * behind urlParam or still be null just after an update.
     */
    private String urlParamSecondary;

    /**
     * 1000 * 60 * 2 = 120000 ms, that is two minutes.
     */
    private static final long timeoutMillis = 1000 * 60 * 2;

    private UserInfoListener userInfoListener;

    private Account() {
    }

    /**
     * Creation is guarded by the class monitor, so concurrent first calls create only one
     * instance.
     */
    public static Account getInstance() {
        synchronized (Account.class) {
            if (instance == null) {
                instance = new Account();
            }
        }
        return instance;
    }

    public void reset() {

    }

    /**
     * Sources are tried in priority order: preferences, then the backup file, then the legacy
     * layout. The first one that yields a valid record becomes accountInfo and is written to
     * whichever stores it did not come from. The same info object is reused across attempts, so
     * fields a later loader does not set keep the values read earlier. Returns true only when some
     * source gave a valid record.
     */
    private boolean loadAccount(Context context) {
        //读取账户数据
        AccountInfo info = new AccountInfo();
        //第一步 读取客户端存储信息
        loadFromSharedPrefs(context, info);
        if (info.isValid()) {
            //客户端存储需要回存文件
            accountInfo = info;
            updateUrlParam();
            saveBackupFile(info);
            return true;
        }
        // Reached only when the preference record is not valid; this loader overwrites userName,
        // userType and userId, and overwrites zyeid only when the file has a fifth line.
        loadFromBackupFile(context, info);
        if (info.isValid()) {
            //文件存储需要回存客户端
            accountInfo = info;
            updateUrlParam();
            saveToSharedPrefs(info);
            return true;
        }

       // Last resort. A record found here is written to both stores, so the legacy sources are not
       // consulted again while those stores stay valid.
       loadFromExpireVersion(context, info);
        if (info.isValid()) {
            accountInfo = info;
            updateUrlParam();
            saveToSharedPrefs(info);
            saveBackupFile(info);
            return true;
        }

        //验证userId
        if (MathUtil.isEmpty(info.userId)) {
            info.userId = getDeviceId(context);
            if (TextUtils.isEmpty(info.userId)) {
                //设备id获取失败，使用全部ffffffff
                info.userId = "ffffffffffffffffffffffff";
            }
        }

        if (MathUtil.isEmpty(info.userName)) {
            info.userName = "";
        }

        accountInfo = info;
        updateUrlParam();
        saveToSharedPrefs(info);
        saveBackupFile(info);

        //没有登录
        return false;
    }

    /**
     * Reads the old layout in three steps. First the old preference file and the device id; it
     * stops there if that is already valid. Otherwise it reads an 18-byte id file on external
     * storage, but only while userId is empty. Then, if the legacy db file exists, it scans that
     * file for tag-delimited user name and type values.
     */
    private void loadFromExpireVersion(Context context, AccountInfo info) {
        String iread2file = PATH.getBackupDir() + "-1563768418.db";
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("IREADER_USER_REQ_INFOR", APP.getPreferenceMode());
        info.userName = preferences.getString("USER_NAME", "");
        info.userType = preferences.getString("USER_TYPE", "");

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        info.userId = getDeviceId(context);

        if (info.isValid()) {
            //系统信息读取成功
            return;
        }

        //读取sdcard
        String file = StorageUtil.getRootDir() + "RMS/iReader_id.rms";
        // The id file must be exactly 18 bytes long. Bytes 4 through 17, fourteen bytes in all,
        // are read as the UTF-8 user id; the first four bytes are skipped.
        if (info.userId.length() == 0 && FILE.getSize(file) == 18) {
            byte[] bt = new byte[18];
            if (FILE.readData(file, 0, 18, bt, 0)) {
                try {
                    // 偏移4字节
                    info.userId = new String(bt, 4, 14, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!FILE.isExist(iread2file)) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(iread2file));
            String line;
            // 每次读一行
            while ((line = reader.readLine()) != null) {
                int begin = line.indexOf("<username>");
                int end = line.indexOf("</username>");
                if (begin >= 0 && end >= 0) {
                    begin += "<username>".length();// 移动坐标
                    info.userName = line.substring(begin,end);
                    continue;
                }
                begin = line.indexOf("<Rgt>");
                end = line.indexOf("</Rgt>");
                if (begin >= 0 && end >= 0) {
                    begin += "<Rgt>".length();
                    info.userType = line.substring(begin,end);
                    continue;
                }
            }
        } catch (Throwable e) {
            LOG.E("ireader2","loadFromExpireVersion file error");
        }
        // The reader is closed after the loop whether or not the scan threw, and errors on close
        // are ignored.
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable e) {

            }
        }
    }

    /**
     * Reads the file written by saveBackupFile. Files of two bytes or less count as absent, and
     * the last two bytes are left out of the payload buffer; a 102-byte file, for example, yields
     * a 100-byte buffer. A negative result from the native CRC load aborts without touching info.
     */
    private void loadFromBackupFile(Context context, AccountInfo info) {
        if (!StorageUtil.hasStorage()) {
            return;
        }
        String backFile = PATH.getBackupDir() + userDbName;
        int size = (int) FILE.getSize(backFile);
        if (size <= 2) {
            return;
        }
        size -= 2;
        byte[] buff = new byte[size];
        try {

            if (Common.FileLoadDataCRC(backFile, buff, size) < 0)
                return;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        String s;
        try {
            s = new String(buff, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // Line order matches saveBackupFile: 0 UserName, 1 Password, 2 UserType, 3 UserID, 4
        // ZyEid. Each value is the text after the first '=', so "UserName=abc" gives "abc". At
        // least four lines are required. The stored UserID is ignored in favour of the current
        // device id, and zyeid is read only when exactly five lines exist.
        String[] lines = s.split("\r\n");
        if(lines.length < 4){
            return;
        }
        info.userName = lines[0].substring(lines[0].indexOf('=') + 1);
        //密码跳过
        info.userType = lines[2].substring(lines[2].indexOf('=') + 1);
        //用户ID跳过
        info.userId = getDeviceId(context);
        if (lines.length == 5) {
            info.zyeid = lines[4].substring(lines[4].indexOf('=') + 1);
        }
    }

    /**
     * keyFlag becomes true when the "Userk" marker is empty, that is, when saveToSharedPrefs has
     * never stored a non-empty user key.
     */
    private void loadFromSharedPrefs(Context context, AccountInfo info) {
        info.userId = getDeviceId(context);

        info.userKey = SPHelper.getInstance().getString("UserKEN", "");
        info.userName = SPHelper.getInstance().getString("UserName", "");
        info.userType = SPHelper.getInstance().getString("UserType", "");
        //保存用户数据供显示使用
        info.nickname = SPHelper.getInstance().getString("Nickname", "");
        info.avatar = SPHelper.getInstance().getString("UserAvatar", "");
        info.phone = SPHelper.getInstance().getString("UserPhone", "");
        info.wechat = SPHelper.getInstance().getString("UserWechat", "");
        info.qq = SPHelper.getInstance().getString("UserQQ", "");
        info.keyFlag = TextUtils.isEmpty(SPHelper.getInstance().getString("Userk", ""));//设置默认值

        // The block runs only when the public-key seed fails and one of the device-derived seeds
        // succeeds, tried in the order IMEI, Android id, original IMEI, OAID, then the all-f
        // placeholder. Short-circuiting stops at the first seed that decodes. The record is then
        // saved again through saveToSharedPrefs, which re-encodes UserZy with its fixed seed.
        String userZy = SPHelper.getInstance().getString("UserZy", "");
        // 公钥无法解出时，依次尝试设备相关密钥
        if (!TextUtils.isEmpty(userZy) && !tryDecodeZyeid(info, userZy, zyeidPublicKey, "RSA_PUB")
                && (tryDecodeZyeid(info, userZy, DeviceInfor.getIMEI(), "getIMEI")
                || tryDecodeZyeid(info, userZy, DeviceIdHelper.normalize(DeviceInfor.getAndroidId()), "androidId")
                || tryDecodeZyeid(info, userZy, DeviceIdHelper.normalize(DeviceInfor.getOriginIMEI()), "imei")
                || tryDecodeZyeid(info, userZy, DeviceIdHelper.normalize(DeviceInfor.getOaid()), "oaid")
                || tryDecodeZyeid(info, userZy, DeviceIdHelper.normalize("ffffffffffffffffffffffff"), "ffff"))) {
            // A decode counts as a success even when the stored user differs from info.userName;
            // in that case zyeid stays unset and the failure is reported with the last key label
            // and message.
            if (info.zyeid == null) {
                //解密数据为空 触发sls上报
                LOG.E("Account","readAccountFromSP: 获取eid失败，上报sls");
                SlsReporter reporter = new SlsReporter();
                reporter.setType(1);
                reporter.setUser(info.userName);
                reporter.setKeyType(!TextUtils.isEmpty(keyType)? keyType: "类型解析获取为空");
                reporter.setErrorMessage(!TextUtils.isEmpty(errorMessage)?errorMessage:"异常信息获取为空");
                reporter.report(false);
            }
            saveToSharedPrefs(info);
        }
    }

    /**
     * Returns null when the record file is missing or unparsable, or when the "last" entry has no
     * uid; a missing type defaults to 0.
     */
    private LoginRecord readLastLogin() {
        JSONObject object = readLoginRecord();
        if (object == null) {
            return null;
        }
        JSONObject last = object.optJSONObject(LoginRecordKeys.LAST);
        String uid = null;
        int type = 0;
        if (last != null) {
            uid = last.optString(LoginRecordKeys.UID);
            type = last.optInt(LoginRecordKeys.TYPE);
        }

        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return new LoginRecord(uid, type);
    }

    /**
     * Uses the same two-byte trailer and CRC load as the account backup file; any exception while
     * decoding or parsing the JSON gives null.
     */
    private JSONObject readLoginRecord() {
        String backFile = PATH.getBackupDir() + loginDbName;
        int size = (int) FILE.getSize(backFile);
        if (size <= 2) {
            return null;
        }
        size -= 2;
        byte[] buff = new byte[size];
        Common.FileLoadDataCRC(backFile, buff, size);

        String s;
        try {
            s = new String(buff, "utf-8");
            return new JSONObject(s);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean restoreAccessToken(Context context) {
        return loadAccessToken(context);
    }

    /**
     * Preferences come first. If "AT" is empty, slot 1 of TokenStore is used and copied back into
     * preferences. The token is parsed silently, so it is not saved again. Returns true when there
     * is no token at all or when the token passed the device check, and false only if something
     * here throws.
     */
    private boolean loadAccessToken(Context context) {
        try {
            String accessToken = SPHelper.getInstance().getString("AT", "");
            if (MathUtil.isEmpty(accessToken) && TokenStore.has(1)) {
                accessToken = TokenStore.get(1);
                if (!MathUtil.isEmpty(accessToken)) {
                    SPHelper.getInstance().setString("AT", accessToken);
                }
            }
            parseAndSaveAccessToken(accessToken, true);
            return TextUtils.isEmpty(accessToken) || accessTokenValid;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes five CRLF-separated key=value lines in the order that loadFromBackupFile reads by
     * index. The fixed second line keeps UserType at index 2. If the native save reports a
     * negative result, the file is deleted so the loader does not read a partial file. Returns
     * false only when storage is missing, encoding fails or the native call throws.
     */
    private boolean saveBackupFile(AccountInfo info) {

        if (!StorageUtil.hasStorage()) {
            return false;
        }

        StringBuilder data = new StringBuilder();
        data.append("UserName=" + info.userName + "\r\n")
                //密码跳过
                .append("Password=" + "123456" + "\r\n")
                .append("UserType=" + info.userType + "\r\n")
                .append("UserID=" + info.userId + "\r\n")
                .append("ZyEid=" + info.zyeid);

        String backupFile = PATH.getBackupDir() + userDbName;

        byte[] buff;
        try {
            buff = data.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            LOG.E("account","getBytes error");
            return false;
        }
        try {

            if (Common.FileSaveDataCRC(backupFile, buff, buff.length) < 0) {
                FILE.delete(backupFile);
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes every display field to preferences. zyeid is stored only when non-null, as JSON
     * {user, zyeid} that is encoded in place by the native routine with a fixed seed and then
     * Base64-encoded into "UserZy". Because the user name is stored with it, tryDecodeZyeid can
     * later reject a zyeid saved for another user.
     */
    private boolean saveToSharedPrefs(AccountInfo info) {
        // The "Userk" marker records that a user key has been saved; loadFromSharedPrefs derives
        // keyFlag from it on the next start.
        if(!TextUtils.isEmpty(info.userKey)){
            SPHelper.getInstance().setString("Userk", "1");
            accountInfo.keyFlag = false;
        }
        SPHelper.getInstance().setString("UserKEN", info.userKey);
        SPHelper.getInstance().setString("UserName", info.userName);
        SPHelper.getInstance().setString("UserType", info.userType);
        SPHelper.getInstance().setString("UserID", info.userId);
        //保存用户数据供显示使用
        SPHelper.getInstance().setString("Nickname", info.nickname);
        SPHelper.getInstance().setString("UserAvatar", info.avatar);
        SPHelper.getInstance().setString("UserPhone", info.phone);
        SPHelper.getInstance().setString("UserWechat", info.wechat);
        SPHelper.getInstance().setString("UserQQ", info.qq);
        LOG.E("Account", "saveAccountToSP : eid: " + info.zyeid);
        // zyeid 加密存储到共享偏好
        if (info.zyeid != null) {
            try {
                JSONObject userZy = new JSONObject();
                userZy.put(UserKeys.USER, info.userName);
                userZy.put(UserKeys.ZYEID, info.zyeid);
                byte[] userZyBytes = userZy.toString().getBytes("utf-8");
                Common.DataEncode(userZyBytes, userZyBytes.length, 855025579);
                String userZyEncode64 = BASE64.encode(userZyBytes);
                SPHelper.getInstance().setString("UserZy", userZyEncode64);
            } catch (Throwable throwable) {
                LOG.e(throwable);

                //加密数据异常 触发sls上报
                LOG.E("Account","saveAccountToSP : 加密eid异常，上报sls");
                SlsReporter reporter = new SlsReporter();
                reporter.setType(0);
                reporter.setUser(info.userName);
                if(!TextUtils.isEmpty(throwable.getMessage())){
                    reporter.setErrorMessage(throwable.getMessage());
                }
                reporter.report(false);
            }
        }

        return true;
    }

    /**
     * Until the privacy agreement is accepted, and whenever the id lookup throws, this returns the
     * 24-character all-f placeholder. Otherwise it returns the URL-encoded device id.
     */
    private String getDeviceId(Context context) {
        if (PrivacyHelper.isPrivacyAccepted()) {
            try {
                return Util.urlEncode(UTDevice.getUtdid(context));
            } catch (Exception e) {
                LOG.e("Could not get device id");
                return "ffffffffffffffffffffffff";
            }
        }
        return "ffffffffffffffffffffffff";
    }

    @SuppressLint("DefaultLocale")
    private String buildTimestampNonce() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        Random random = new Random(System.currentTimeMillis());
        int secondTime = Math.abs(random.nextInt()) % 1000000;// 确保是6位
        return String.format("%02d%02d%02d%02d%02d%02d%06d", year % 100, month, date,
                hour, minute, second, secondTime);
    }

    /**
     * Decodes Base64, reverses the native encoding in place using key.hashCode() as the seed, then
     * parses the result as JSON. Returns true whenever the JSON parses, but copies zyeid into info
     * only when the embedded user equals info.userName. Returns false when Base64 yields null or
     * any step throws; a seed that does not match usually surfaces here as a JSON parse error.
     */
    private boolean tryDecodeZyeid(AccountInfo info,String userZy,String key,String keyFlag){
        keyType = keyFlag;
        try{
            byte[] userZyDecode64 = BASE64.decode(userZy);
            if (userZyDecode64 != null) {
                Common.DataDecode(userZyDecode64, userZyDecode64.length, key.hashCode());
                String userZyStr = new String(userZyDecode64, "utf-8");
                LOG.E("Account", "tryDecodeZyeid: " + userZyStr);

                JSONObject object = new JSONObject(userZyStr);
                String user = object.optString(UserKeys.USER);
                String zyeid = object.optString(UserKeys.ZYEID);

                if (user.equals(info.userName)) {
                    info.zyeid = zyeid;
                }
                LOG.I("Account", "tryDecodeZyeid 解析成功 " +
                        "keyType = " + keyFlag +
                        " , user = " + user +
                        " , zyeid = " + zyeid);
                return true;
            }

        }catch (Throwable throwable){
            if(!TextUtils.isEmpty(throwable.getMessage())){
                errorMessage = throwable.getMessage();
            }
            LOG.E("Account","tryDecodeZyeid 解析失败 keyType = "+keyFlag);
        }

        return false;
    }

    /**
     * 生成包含用户账号(usr)的 url 参数
     */
    private void updateUrlParam() {
        // Called first so the posted rebuild of the secondary string is queued on every change to
        // the primary one.
        updateUrlParamSecondary();

        boolean d34home = isUserKeyEnabled();
        StringBuilder sb = new StringBuilder(d34home ? 135 : 96);
        // With a zyeid the string starts with "zyeid="; without one it starts with "&usr=".
        // Example: zyeid "z1", user "u", type "2", id "d", keyFlag true and no enabled key give
        // "zyeid=z1&usr=u&rgt=2&p1=d".
        if (hasZyeid()) {
            sb.append("zyeid=");
            sb.append(accountInfo.zyeid);
            sb.append("&usr=");
            sb.append(accountInfo.userName);
            sb.append("&rgt=");
            sb.append(accountInfo.userType);
            sb.append("&p1=");
            sb.append(accountInfo.userId);
        } else {
            sb.append("&usr=");
            sb.append(accountInfo.userName);
            sb.append("&rgt=");
            sb.append(accountInfo.userType);
            sb.append("&p1=");
            sb.append(accountInfo.userId);
        }

        // ku is added when a user key has been saved, shown by keyFlag being false, or when the
        // key is enabled; kt, which carries the key itself, is added only when it is enabled.
        if (!accountInfo.keyFlag || d34home) {
            sb.append("&ku=");
            sb.append(accountInfo.userName);
        }
        if (d34home) {
            sb.append("&kt=");
            sb.append(accountInfo.userKey);
        }
        urlParam = sb.toString();
    }

    /**
     * 生成不含用户账号(usr)的备用 url 参数
     */
    private void updateUrlParamSecondary() {
        // Runs later on the application's posted queue and reads accountInfo at that time, so it
        // reflects the latest state rather than the state when it was posted.
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                boolean d34home = isUserKeyEnabled();
                StringBuilder sb = new StringBuilder(d34home ? 135 : 96);
                if (hasZyeid()) {
                    sb.append("zyeid=");
                    sb.append(accountInfo.zyeid);
                    sb.append("&rgt=");
                    sb.append(accountInfo.userType);
                    sb.append("&p1=");
                    sb.append(accountInfo.userId);
                } else {
                    sb.append("&rgt=");
                    sb.append(accountInfo.userType);
                    sb.append("&p1=");
                    sb.append(accountInfo.userId);
                }

                if (!accountInfo.keyFlag || d34home) {
                    sb.append("&ku=");
                    sb.append(accountInfo.userName);
                }
                if (d34home) {
                    sb.append("&kt=");
                    sb.append(accountInfo.userKey);
                }
                urlParamSecondary = sb.toString();

                if (PluginRely.isDebuggable()) {
                    LOG.E("sign_check","updateUrlParam2, mUrlParam2: " + urlParamSecondary);
                }
            }
        });
    }

    public String getAccountName() {
        return accountInfo.userName;
    }

    /* 判断用户是否已登录 */
    public boolean hasLoginKey() {
        return accountInfo.isValid();
    }

    /* 判断用户是否登陆成功 */
    public boolean isLoginSuccess() {
        // Holds the loadAccount result from the first login() only; later logins do not change it.
        return loginResult;
    }

    /* 判断用户是否登录密钥是否有效 */
    public boolean isUserKeyEnabled() {
        return accountInfo.isUserKeyEnabled();
    }

    public boolean isLoggedInWithKey() {
        return isUserKeyEnabled();
    }

    public boolean hasZyeid() {
        return !TextUtils.isEmpty(accountInfo.zyeid);
    }

    /**
     * Reads only local storage, so it works offline. The token is restored before the account is
     * loaded. The callback's first argument is true only when both steps succeed, and its second
     * argument is the account result alone.
     */
    public void login(Context context, LoginCallback callback) {
        //登录流程，断网可以返回登录状态
        boolean accessValid = restoreAccessToken(context);
        boolean loadResult = loadAccount(context);//登录成功/首次无有效登录

        if (firstLoad) {
            firstLoad = false;
            loginResult = loadResult;
        }
        if (callback != null) {
            callback.onLoginResult(accessValid && loadResult, loadResult);
        }
    }

    /**
     * Listeners see the change from the old user to "". The user key and both stored copies of the
     * access token are cleared, but the user name stays in accountInfo. The URL parameters are
     * rebuilt after the key is cleared.
     */
    public void logout() {
        String oldUser = getUserName();
        AccountNotifier.getInstance().beforeChange(oldUser, "");
        accountInfo.userKey = "";
        AppDataHelper.clear();
        SPHelper.getInstance().setString("UserKEN", "");
        SPHelper.getInstance().setString("AT", "");
        TokenStore.remove(1);
        updateUrlParam();
        APP.setSwitchUser(true);
        AccountNotifier.getInstance().afterChange(oldUser, "");
    }

    /**
     * With complete set, this also resets the "Userk" marker and keyFlag, clears the in-memory
     * record and the shelf's pending count, and starts LogoutTask; without it, this is a plain
     * logout().
     */
    public void logoutAndClear(boolean complete) {
        logout();
        if (complete) {
            SPHelper.getInstance().setString("Userk", "");
            accountInfo.keyFlag = true;
            accountInfo.clear();
            ShelfRecordManager.getInstance().resetPendingCount();
            LogoutTask task = new LogoutTask();
            task.start();
        }
    }

    /**
     * Same as logoutAndClear, except that the callback is handed to LogoutTask so the caller hears
     * when it finishes.
     */
    public void logoutWithCallback(boolean complete, LogoutCallback callback) {
        logout();
        if (complete) {
            SPHelper.getInstance().setString("Userk", "");
            accountInfo.keyFlag = true;
            accountInfo.clear();
            ShelfRecordManager.getInstance().resetPendingCount();
            LogoutTask task = new LogoutTask();
            task.setCallback(callback);
            task.start();
        }
    }

    public void registerChangeCallback(IAccountChangeCallback callback) {
        AccountNotifier.getInstance().registerCallback(callback);
    }

    public void unregisterChangeCallback(IAccountChangeCallback callback) {
        AccountNotifier.getInstance().unregisterCallback(callback);
    }

    /**
     * An empty uid or a null type is stored as an empty uid with type Phone. "last" is replaced on
     * each call, while phone uids build up without duplicates. For example, phones ["a"] plus a
     * Phone login "b" gives ["a","b"], and saving "a" again leaves the list unchanged. The whole
     * file is rewritten on each call.
     */
    public void saveLoginRecord(String uid, LoginType type) {
        if (TextUtils.isEmpty(uid) || null == type) {
            uid = "";
            type = LoginType.Phone;
        }

        try {
            String backFile = PATH.getBackupDir() + loginDbName;
            JSONObject lastKey = new JSONObject();
            lastKey.put(LoginRecordKeys.UID, uid);
            lastKey.put(LoginRecordKeys.TYPE, type.ordinal());

            JSONArray phones = null;
            JSONObject lastObject = readLoginRecord();
            if (lastObject != null) {
                phones = lastObject.optJSONArray(LoginRecordKeys.PHONES);
            }
            if (phones == null) {
                phones = new JSONArray();
            }
            // 保存新记录到 phones
            if (type == LoginType.Phone && !TextUtils.isEmpty(uid)) {
                boolean existed = false;
                for (int i = 0; i < phones.length(); i++) {
                    Object value = phones.get(i);
                    if (uid.equals(value)) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    phones.put(uid);
                }
            }

            JSONObject object = new JSONObject();
            object.put(LoginRecordKeys.LAST, lastKey);
            object.put(LoginRecordKeys.PHONES, phones);
            byte[] buff = object.toString().getBytes("utf-8");
            Common.FileSaveDataCRC(backFile, buff, buff.length);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setUserInfoListener(UserInfoListener listener) {
        this.userInfoListener = listener;
    }

    /**
     * The token is JSON with DesKey and Data. DesKey is Base64-decoded and decrypted with
     * signPublicKey to get the symmetric key that CipherUtil uses to decrypt Data. Bit 0 of the
     * inner flag skips the device check, so flag 3 skips it and flag 2 does not. Otherwise the
     * first 10 characters of the MD5 of the trimmed device model must appear in device_list; if
     * they do not, both stored tokens are wiped. silent=false also saves an accepted token to
     * preferences and TokenStore.
     */
    public void parseAndSaveAccessToken(String accessToken, boolean silent) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        accessTokenValid = false;

        try {
            JSONObject object = new JSONObject(accessToken);
            String desKeyEncode64 = object.getString(ServerResponseKeys.DES_KEY);
            byte[] dedKey = BASE64.decode(desKeyEncode64);
            String data = object.getString(ServerResponseKeys.DATA);
            String dataStr = CipherUtil.decrypt(data, RsaSha1Util.decryptWithPublicKey(dedKey, signPublicKey));
            JSONObject dataObject = new JSONObject(dataStr);
            //获取设备列表
            deviceList = new ArrayList<>();
            boolean bypass = false;
            if (dataObject.has(ServerResponseKeys.FLAG)) {
                int flag = dataObject.getInt(ServerResponseKeys.FLAG);
                bypass = (flag & 1) != 0;//true 表示不需要校验设备
            }

            JSONArray dList = dataObject.getJSONArray(ServerResponseKeys.DEVICE_LIST);
            for (int i = 0, l = dList.length(); i < l; i++) {
                String str = dList.optString(i);
                if (str != null) {
                    deviceList.add(str);
                }
            }
            // If the model is empty the hash stays null, and the device check below is skipped.
            String modelHash = null;
            String model = DeviceInfor.mModelNumber;
            if (!TextUtils.isEmpty(model)) {
                model = model.trim();
                if (!TextUtils.isEmpty(model)) {
                    modelHash = MD5.getMD5(model);
                }
                if (!TextUtils.isEmpty(modelHash)) {
                    if (modelHash.length() <= ServerResponseKeys.MODEL_HASH_LENGTH) {
                        modelHash.length();
                    }
                    modelHash = modelHash.substring(0, 10);//只拿前10位
                }
            }
            //检验设备列表
            if (!bypass && !TextUtils.isEmpty(modelHash) && !deviceList.contains(modelHash)) {
                SPHelper.getInstance().setString("AT", "");
                TokenStore.remove(1);
                return;
            }
            accessTokenValid = true;
            if (!silent) {
                SPHelper.getInstance().setString("AT", object.toString());
                TokenStore.save(1, object.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /* save user info start */
    public void updateUserInfoSimple(AccountInfo acc, String name, String type, String nick, String avatar, String accessToken) {
        updateUserInfo(acc, name, type, nick, avatar, accessToken, null);
    }

    /**
     * The fields of acc are copied first, then overwritten by the explicit arguments. For a named
     * user whose key is enabled, the privacy login hook runs and the device id is refreshed. The
     * token is parsed before the URL parameters are rebuilt and before both stores are written.
     */
    public void updateUserInfo(AccountInfo acc, String name, String type, String nick, String avatar, String accessToken, String zyeid) {
        String oldUser = accountInfo.userName;
        AccountNotifier.getInstance().beforeChange(oldUser, name);
        accountInfo.copyFrom(acc);
        accountInfo.userName = name;
        accountInfo.userType = type;
        accountInfo.nickname = nick;
        accountInfo.avatar = Util.convertAvatar(avatar);

        if (zyeid == null) {
            accountInfo.zyeid = "";
        } else {
            accountInfo.zyeid = zyeid;
        }
        // 非匿名用户登录
        if (!MathUtil.isEmpty(name) && getInstance().isLoggedInWithKey()) {
            PrivacyHelper.onLogin();
            accountInfo.userId = getDeviceId(APP.getAppContext());
        }
        parseAndSaveAccessToken(accessToken, false);
        updateUrlParam();
        saveToSharedPrefs(accountInfo);
        saveBackupFile(accountInfo);
        AccountNotifier.getInstance().afterChange(oldUser, name);
    }

    /**
     * Changes only name and type, then rebuilds the URL parameters and persists to both stores
     * between the two notifications.
     */
    public void updateUserNameAndType(String name, String type) {
        String oldUser = accountInfo.userName;
        AccountNotifier.getInstance().beforeChange(oldUser, name);
        accountInfo.userName = name;
        accountInfo.userType = type;
        updateUrlParam();
        saveToSharedPrefs(accountInfo);
        saveBackupFile(accountInfo);
        AccountNotifier.getInstance().afterChange(oldUser, name);
    }

    /**
     * Like updateUserInfo, but it sets the user key and phone directly and reports the login to
     * AdStatistics after listeners have been told of the change.
     */
    public void updateFullUserInfo(String loginId, String userKey, String avatar, String name, String type, String nickname, String accessToken, String phone, String zyeid) {
        String oldUser = accountInfo.userName;
        AccountNotifier.getInstance().beforeChange(oldUser, name);
        accountInfo.userKey = userKey;
        accountInfo.userName = name;
        accountInfo.userType = type;
        accountInfo.nickname = nickname;
        accountInfo.phone = phone;
        accountInfo.avatar = Util.convertAvatar(avatar);
        parseAndSaveAccessToken(accessToken, false);
        if (zyeid == null) {
            accountInfo.zyeid = "";
        } else {
            accountInfo.zyeid = zyeid;
        }
        updateUrlParam();
        saveToSharedPrefs(accountInfo);
        saveBackupFile(accountInfo);
        AccountNotifier.getInstance().afterChange(oldUser, name);
        AdStatistics.loginSensors(name);
    }

    /**
     * Writes to both stores only when the nickname or the avatar differs from the stored value;
     * the avatar is kept in its converted form.
     */
    public void updateAvatarAndNickname(String nickname, String avatar) {
        if (accountInfo == null) {
            return;
        }
        if (!MathUtil.equals(accountInfo.nickname, nickname) || !MathUtil.equals(accountInfo.avatar, avatar)) {
            accountInfo.nickname = nickname;
            accountInfo.avatar = Util.convertAvatar(avatar);
            saveToSharedPrefs(accountInfo);
            saveBackupFile(accountInfo);
        }
    }

    /**
     * Merges the JSON into the held record and saves it to preferences only, not to the backup
     * file. It then hands the nickname and avatar to the listener, if one is set. A parse failure
     * is caught and the listener is not called.
     */
    public void parseAccountJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            AccountInfo.parseInto(json, accountInfo);
            saveToSharedPrefs(accountInfo);
            if (userInfoListener != null) {
                userInfoListener.onUserInfo(accountInfo.nickname, accountInfo.avatar);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * userId is passed as both the login id and the user name, and zyeid is cleared because null
     * is passed.
     */
    public void updateUserInfoFull(String userKey, String userId, String phone, String nickname, String type, String avatar, String accessToken, String tag) {
        updateFullUserInfo(userId, userKey, avatar, userId, type, nickname, accessToken, phone, null);
    }

    /**
     * This setter and the two after it save to preferences only; they do not rebuild the URL
     * parameters or touch the backup file.
     */
    public void setWechat(String wechat) {
        accountInfo.wechat = wechat;
        saveToSharedPrefs(accountInfo);
    }

    public void setQq(String qq) {
        accountInfo.qq = qq;
        saveToSharedPrefs(accountInfo);
    }

    public void setPhone(String phone) {
        accountInfo.phone = phone;
        saveToSharedPrefs(accountInfo);
    }

    /**
     * Null is stored as "", which hasZyeid treats as absent, so the rebuilt URL parameters omit
     * zyeid.
     */
    public void setZyeid(String zyeid) {
        if (zyeid == null) {
            accountInfo.zyeid = "";
        } else {
            accountInfo.zyeid = zyeid;
        }
        updateUrlParam();
        saveToSharedPrefs(accountInfo);
        saveBackupFile(accountInfo);
    }

    public boolean isKeyFlagSet() {
        return accountInfo.keyFlag;
    }

    public LoginRecord getLastLoginRecord() {
        return readLastLogin();
    }

    /**
     * Returns true until the "checkRealName" preference is set; after that it returns true only
     * while no phone is stored.
     */
    public boolean needsRealName() {
        boolean checked = SPHelper.getInstance().getBoolean("checkRealName", false);
        if (!checked) {
            return true;
        }
        return MathUtil.isEmpty(accountInfo.phone);
    }
    /* save user info end */

    public String encodeData(String key) {
        return RsaSha1Util.signWithPrivateKey(key, "");
    }


    /**
     * Built only for a valid account with an enabled key. The payload {appid, username, time} is
     * signed, then encrypted with a random 8-digit key from 10000000 to 99999998, which is itself
     * encrypted with signPublicKey. The outer uid is the MD5 of "uid&userName". Returns null when
     * the account does not qualify or when any step throws.
     */
    public String buildSignedToken(String uid) {
        if (hasLoginKey() && isLoggedInWithKey()) {
            try {
                Random random = new SecureRandom();
                JSONObject signObject = new JSONObject();
                signObject.put("appid", uid);
                signObject.put("username", getUserName());
                signObject.put("time", System.currentTimeMillis());
                String signData = signObject.toString();
                String sign = encodeData(signData);
                //生成8位随机密钥
                String des = String.valueOf(random.nextInt(89999999) + 10000000);

                String desKey = RsaSha1Util.encryptWithPublicKey(des, signPublicKey);

                JSONObject tokenJson = new JSONObject();
                tokenJson.put("ver", 1);
                tokenJson.put("key", desKey);
                tokenJson.put("data", BASE64.encode(CipherUtil.encrypt(signData.getBytes("UTF-8"), des)));
                tokenJson.put("sign", sign);

                JSONObject object = new JSONObject();
                object.put("uid", MD5.getMD5(uid + "&" + getUserName()));
                object.put("token", tokenJson.toString());
                return object.toString();
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        return null;
    }

    /**
     * For example, value "42" and user "u" give MD5("42&u&" + appSecret). Returns null when there
     * is no valid account.
     */
    public String buildSecretSign(String value) {
        if (hasLoginKey()) {
            return MD5.getMD5(String.format("%s&%s&%s", value, getUserName(), appSecret));
        }
        return null;
    }

    public String getUserName() {
        return accountInfo.userName;
    }

    public String getNickname() {
        return accountInfo.nickname;
    }

    public String getLoginPhone() {
        return accountInfo.userName;
    }

    public String getMobileNumber() {
        return accountInfo.phone;
    }

    public String getPhone() {
        return accountInfo.phone;
    }

    public String getWechat() {
        return accountInfo.wechat;
    }

    public String getQq() {
        return accountInfo.qq;
    }

    public String getAvatar() {
        if (accountInfo.avatar == null) {
            return "";
        }
        return accountInfo.avatar;
    }

    public String getUserId() {
        return accountInfo.userId;
    }

    /**
     * Multiplies 1701 by each signed byte of the name in the platform charset, with int
     * wrap-around, then takes % 65535, which keeps the sign. For "A" (65): 1701 × 65 = 110565, and
     * 110565 % 65535 = 45030. Any zero byte makes the result 0.
     */
    public int getUserHash() {
        String userName = getUserName();
        byte[] nameBytes = userName.getBytes();
        int seed = 1701;
        for (int i = 0; i < nameBytes.length; i++) {
            seed *= nameBytes[i];
        }
        return seed % 65535;
    }

    public String getUserKey() {
        return accountInfo.userKey;
    }

    public String getUserType() {
        return accountInfo.userType;
    }

    public String getZyeid() {
        return accountInfo.zyeid;
    }

    public String getUrlParam() {
        return urlParam;
    }

    public String getUrlParamSecondary() {
        return urlParamSecondary;
    }

    public String getBackupFilePath() {
        return PATH.getBackupDir() + userDbName;
    }

    public String getDisplayName() {
        return accountInfo.nickname;
    }

    public String getDefaultToken() {
        return "";
    }

    /**
     * Appends usr and, when present, zyeid to the URL, then encrypts the whole string in segments
     * with signPublicKey. Returns null for an empty URL.
     */
    public String signUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("&usr=");
        sb.append(accountInfo.userName);
        if (hasZyeid()) {
            sb.append("&zyeid=");
            sb.append(accountInfo.zyeid);
        }
        return RsaCrypto.encryptPublicSegmented(sb.toString(), signPublicKey);
    }

    /**
     * Field names of the JSON login record file; TYPE holds a LoginType ordinal.
     */
    class LoginRecordKeys {
        public static final String LAST = "last";    // 上次登录
        public static final String PHONES = "phones"; // 登录过的手机
        public static final String UID = "uid";     // uid
        public static final String TYPE = "type";    // 登录类型 LoginType
    }

    //userZy字段字段解析匹配
    class UserKeys {
        public static final String USER = "user";
        public static final String ZYEID = "zyeid";
    }

    /**
     * Field names of the server access token and its decrypted payload; MODEL_HASH_LENGTH matches
     * the 10-character model hash prefix.
     */
    class ServerResponseKeys {
        static final String DES_KEY = "DesKey";
        static final String DATA = "Data";
        static final String FLAG = "flag";
        static final String DEVICE_LIST = "device_list";//设备列表
        static final String SESSION_ID = "session_id";
        static final String RSA_PUBLIC_KEY = "rsa_public_key";
        static final int MODEL_HASH_LENGTH = 10;
    }

    public interface LoginListener {

        void onSuccess();

        void onFailure();
    }

    /**
     * 请求用户信息，返回 code 200 时退出登录
     */
    public HttpChannel requestUserInfo(final LoginListener listener) {
        HttpChannel ht = new HttpChannel();
        ht.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpEvent event, int what, Object message) {
                switch (what) {
                    case 5: // 响应
                        String ensureString = (String) message;
                        if (!MathUtil.isEmpty(ensureString)) {
                            try {
                                JSONObject jsonRoot = new JSONObject(ensureString);
                                int code = jsonRoot.optInt("code");
                                if(code ==200){
                                    APP.logout();
                                    if(listener!=null){
                                        listener.onSuccess();
                                    }
                                }else {
                                    if(listener!=null){
                                        listener.onFailure();
                                    }
                                }
                            } catch (JSONException  e) {
                                if(listener!=null){
                                    listener.onFailure();
                                }
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 0: // 错误
                        if(listener!=null){
                            listener.onFailure();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        ht.getUrlString(URL.appendURLParamNoSign(URL.URL_USER_INFOR));
        return ht;
    }
}
