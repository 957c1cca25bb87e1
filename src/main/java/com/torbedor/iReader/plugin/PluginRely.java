package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/** The host's services as the modules (plug-ins) of the app reach them. */
public class PluginRely {

    /** Times of the ad-launch funnel: when the launch request and the book were answered. */
    /** OAID fetch state: when it came, why it failed, whether it was started. */
    public static long oaidGetTime;
    public static String oiadErrMsg;
    public static boolean oiadStartGet;
    public static long requestTime;
    public static long getBookTime;

    /** Prefix of the book-detail paths; the server itself comes from URL.getServer(). */
    public static final String URL_BASE_PHP = "";

    public interface IPluginHttpListener {
        /** httpEventType: 0 = failed, 5 = answered (data: the body). */
        void onHttpEvent(int httpEventType, Object data, Object... objects);
    }

    public static boolean isDebuggable() {
        return (APP.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void runOnUiThread(Runnable r) {
        IreaderApplication.getInstance().runOnUiThread(r);
    }

    public static int getStatusBarHeight() {
        return Util.getStatusBarHeight();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    public static Handler getIreaderHander() {
        return APP.getCurrHandler();
    }

    public static long getServerTimeOrPhoneTime() {
        return Util.getServerTimeOrPhoneTime();
    }

    public static boolean isLoginSuccess() {
        return Account.getInstance().isLoginSuccess();
    }

    /** SDKs may read the Android ID only with consent. */
    public static boolean isAllowAndroid() {
        return com.vellelor.iReader.ui.activity.PrivacyHelper.canCollectAndroidId();
    }

    /** SDKs may read phone state (IMEI) only with consent and the READ_PHONE_STATE permission. */
    public static boolean isAllowIMEI() {
        return com.vellelor.iReader.ui.activity.PrivacyHelper.isPrivacyAccepted() && permission.PermissionChecker.hasPermission(android.Manifest.permission.READ_PHONE_STATE);
    }

    public static String getIMEI(boolean original) {
        return DeviceInfor.getIMEI();
    }

    public static String getOaid() {
        return DeviceInfor.getOaid();
    }

    public static void addSignParam(java.util.Map<String, String> params) {
        com.torbedor.iReader.account.AccountRequest.addSignParams(params);
    }

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    public static void login(Activity activity) {
        Account.getInstance().login(activity, null);
    }

    public static boolean getEnableNight() {
        return ConfigMgr.getInstance().getReadConfig().mEnableNight;
    }

    /** Opens the URL (a server path gets the server in front), the arguments as extras. */
    public static void startActivityOrFragment(Activity activity, String url, Bundle arguments) {
        if (activity == null || url == null) {
            return;
        }
        try {
            activity.startActivity(viewIntent(url, arguments));
        } catch (ActivityNotFoundException e) {
            LOG.e(e);
        }
    }

    /** As startActivityOrFragment; requestCode -1 wants no result. */
    public static void startActivityOrFragmentForResult(Activity activity, String url, Bundle arguments, int requestCode, boolean anim) {
        Bundle args = arguments == null ? new Bundle() : new Bundle(arguments);
        args.putInt("requestCode", requestCode);
        if (activity == null || url == null) {
            return;
        }
        try {
            activity.startActivityForResult(viewIntent(url, args), requestCode);
        } catch (ActivityNotFoundException e) {
            LOG.e(e);
        }
    }

    private static Intent viewIntent(String url, Bundle arguments) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.startsWith("/") ? URL.getServer() + url : url));
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        return intent;
    }

    /** Loads the image at url as a bitmap (Glide) and tells the listener on the main thread. */
    public static void loadImage(String url, com.torbedor.iReader.cache.glide.ZyImageLoaderListener listener, int width, int height,
                                 android.graphics.Bitmap.Config config) {
        com.bumptech.glide.RequestBuilder<android.graphics.Bitmap> request = com.bumptech.glide.Glide.with(APP.getAppContext()).asBitmap()
                .format(config == android.graphics.Bitmap.Config.RGB_565 ? com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565
                        : com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888).load(url);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(new com.bumptech.glide.request.target.CustomTarget<android.graphics.Bitmap>() {
            @Override
            public void onResourceReady(android.graphics.Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super android.graphics.Bitmap> t) {
                listener.onResponse(bitmap, url, false);
            }

            @Override
            public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                listener.onError(null, url, errorDrawable);
            }

            @Override
            public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
            }
        });
    }

    /** Loads the image at url into view (Glide); width/height 0 keep the view's size. */
    public static void loadImage(android.widget.ImageView view, String url, int width, int height, android.graphics.Bitmap.Config config) {
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = com.bumptech.glide.Glide.with(view).load(url);
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(view);
    }

    public static android.graphics.drawable.Drawable getDrawable(int resId) {
        return APP.getResources().getDrawable(resId, null);
    }

    /** The reading theme now in use (day or night, its font colour). */
    public static com.torbedor.iReader.read.Config.ReadConfig getCurrentReadThemeConfig() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    /** As jumpToMainPage, with extras for the tab. */
    public static void jumpToMainPage(Activity activity, Bundle extras, int tabIndex) {
        if (activity == null || tabIndex < 0) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.torbedor.iReader.bookshelf.ui.ActivityBookShelf");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("navPosition", tabIndex);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /** Opens the main screen on the tab (see MineRely.parseTabIndex). */
    public static void jumpToMainPage(Activity activity, int tabIndex) {
        if (activity == null || tabIndex < 0) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, "com.torbedor.iReader.bookshelf.ui.ActivityBookShelf");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("navPosition", tabIndex);
        activity.startActivity(intent);
    }

    /** Marks where a book put on the shelf was recommended (key: book id + place). */
    public static void putRecommendInfo(String key, Bundle info) {
        com.torbedor.iReader.DB.SPHelper.getInstance().setString(key, String.valueOf(info));
    }

    /** Puts a book (by id) on the shelf unless it is there. */
    public static void addToBookShelf(int bookId) {
        if (!isExistInBookshelf(bookId)) {
            com.torbedor.iReader.read.Book.BookItem item = new com.torbedor.iReader.read.Book.BookItem();
            item.mBookID = bookId;
            DBAdapter.getInstance().insertBook(item);
        }
    }

    public static int getDisplayWidth() {
        return APP.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return APP.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    /** Asks the server to tell this user of the book's new chapters. */
    public static void subscribeBook(int bookId) {
        getUrlString(false, URL.appendURLParam(URL.URL_BOOK_SUBSCRIBE + "bookId=" + bookId), null, null);
    }

    public static boolean isExistInBookshelf(int bookId) {
        return DBAdapter.getInstance().queryBookID(bookId) != null;
    }

    /** Runs a command the server sent: one with a "url" opens it. */
    public static void invokeJavascriptActionDoCommend(String command) {
        try {
            String url = new JSONObject(command).optString("url");
            if (!url.isEmpty()) {
                runOnUiThread(() -> startActivityOrFragment(getCurrActivity(), url, null));
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public static void showProgressDialog(String msg) {
        APP.showProgressDialog(msg, null);
    }

    public static void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static void showProgressDialog(Activity activity, String msg) {
        APP.showProgressDialog(msg, null);
    }

    public static int getColor(int resId) {
        return APP.getResources().getColor(resId);
    }

    public static void zyShowToast(String msg) {
        APP.showToast(msg);
    }

    /** GET; cache says whether a cached answer may serve (this client keeps none). */
    public static void getUrlString(boolean cache, String url, IPluginHttpListener listener, Object tag) {
        channel(listener).getUrlString(url);
    }

    /** POSTs postParams as a form. */
    public static void postUrlString(boolean cache, String url, IPluginHttpListener listener, Object tag, String postParams)
            throws UnsupportedEncodingException {
        channel(listener).postUrlBytes(url, postParams == null ? null : postParams.getBytes("UTF-8"), 0, 0);
    }

    private static HttpChannel channel(IPluginHttpListener listener) {
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener((event, what, message) -> {
            if (listener != null) {
                listener.onHttpEvent(what, message);
            }
        });
        return ch;
    }

    /** When this process started (ms). */
    public static long getLaunTime() {
        return com.torbedor.iReader.app.IreaderApplication.getLaunchTime();
    }

    public static boolean getSPBoolean(String key, boolean def) {
        return com.torbedor.iReader.DB.SPHelper.getInstance().getBoolean(key, def);
    }

    public static void setSPBoolean(String key, boolean value) {
        com.torbedor.iReader.DB.SPHelper.getInstance().setBoolean(key, value);
    }

    public static String getChannelId() {
        return com.torbedor.iReader.app.Device.channelId;
    }

    /** The time filter picked on the listening timer (0: none). */
    public static void setTimeSelectIndex(int index) {
        com.torbedor.iReader.DB.SPHelper.getInstance().setInt("tts_time_select_index", index);
    }

    /** Adds the daily reading reminder to the system calendar, when the calendar may be written. */
    public static void requstAndAddCalendarReminder() {
        android.content.Context context = APP.getAppContext();
        if (context.checkSelfPermission(android.Manifest.permission.WRITE_CALENDAR) != android.content.pm.PackageManager.PERMISSION_GRANTED
                || getSPBoolean("calendar_reminder_added", false)) {
            return;
        }
        android.content.ContentValues event = new android.content.ContentValues();
        event.put(android.provider.CalendarContract.Events.CALENDAR_ID, 1);
        event.put(android.provider.CalendarContract.Events.TITLE, APP.getString(com.dj.sevenRead.R.string.calendar_reminder_title));
        event.put(android.provider.CalendarContract.Events.DTSTART, System.currentTimeMillis() + 24 * 3600 * 1000L);
        event.put(android.provider.CalendarContract.Events.DURATION, "PT10M");
        event.put(android.provider.CalendarContract.Events.RRULE, "FREQ=DAILY");
        event.put(android.provider.CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().getID());
        try {
            context.getContentResolver().insert(android.provider.CalendarContract.Events.CONTENT_URI, event);
            setSPBoolean("calendar_reminder_added", true);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** The notification-permission dialog's answer. */
    public interface IPluginOnNotificationApplyDialogListener {
        void onConfirmResult(boolean isOpen);
    }

    /** The user has been through a gender/preference pick (the select page or the new-user pages). */
    public static boolean hasShowedSelect() {
        return getSPBoolean("has_show_select_guide", false) || getSPBoolean("sp_key_collect_user_info", false);
    }

    /** The reader is the current screen. */
    public static boolean isReadingPage() {
        return getCurrActivity() instanceof com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
    }

    /** -1 offline, else the network type, read now. */
    public static int getNetTypeImmediately() {
        return com.torbedor.iReader.app.Device.getNetType();
    }

    /** Opens the reader with the book in args (the reader's KEY_* extras). */
    public static void openBook(Bundle args, boolean cold) {
        Activity a = getCurrActivity();
        if (a == null) {
            return;
        }
        Intent intent = new Intent(a, com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.class);
        intent.putExtras(args);
        a.startActivity(intent);
    }

    /** Opens the reader on a history record where it was left. */
    public static void openBook(com.torbedor.iReader.read.history.model.ReadHistoryModel record) {
        Bundle args = new Bundle();
        args.putInt("BookId", record.getBookIdInt());
        args.putString(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_BOOK_PATH, record.bookPath);
        args.putInt(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_CHAP_INDEX, record.chapIndex);
        args.putString(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_READ_POSITION, record.readposition);
        args.putBoolean(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_COLD_OPEN, record.isColdOpen);
        openBook(args, record.isColdOpen);
    }

    /** The search page (a web page of the store) with the keyword; jumpSource: where it was asked from. */
    public static void launchSearchPlugin(Activity activity, String keyword, int jumpSource) {
        startActivityOrFragment(activity, com.torbedor.iReader.app.URL.URL_SEARCH + "key=" + Uri.encode(keyword == null ? "" : keyword) + "&jumpSource=" + jumpSource, null);
    }

    /** The audio edition of the book, if the store has one: asked so the shelf can offer it. */
    public static void fetchSameAudioInfo(String bookId) {
        getUrlString(false, com.torbedor.iReader.app.URL.URL_SAME_AUDIO + "bookId=" + bookId, (event, data, extras) -> {
            if (event == 5 && data instanceof String) {
                com.torbedor.iReader.DB.SPHelper.getInstance().setString("same_audio_" + bookId, (String) data);
            }
        }, null);
    }

    public static String getAppName() {
        return APP.getString(com.dj.sevenRead.R.string.app_name);
    }
}
