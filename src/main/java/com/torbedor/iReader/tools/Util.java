package com.torbedor.iReader.tools;

import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

import com.torbedor.iReader.app.APP;

import java.io.Closeable;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.lang.reflect.Field;

public class Util {

    private static volatile long sServerTime;
    private static volatile long sServerTimeAt;

    /** color with its alpha set to alpha (0..1) of full. */
    public static int getAlphaColor(float alpha, int color) {
        return ((int) (alpha * 255 + 0.5f) << 24) | (color & 0xFFFFFF);
    }

    public static boolean isNetWorkAvailable(android.content.Context context) {
        return !NetworkUtil.isNetworkInvalid();
    }

    public static int dipToPixel2(android.content.Context context, int dip) {
        return dipToPixel(context, dip);
    }

    public static int dipToPixel2(int dip) {
        return (int) (dip * APP.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPixel(android.content.Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(android.content.Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight() {
        android.content.res.Resources res = com.torbedor.iReader.app.APP.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setCursorColor(android.widget.EditText edit, int color) {
        GradientDrawable cursor = new GradientDrawable();
        cursor.setColor(color);
        cursor.setSize(dipToPixel2(2), 0);
        edit.setTextCursorDrawable(cursor);
    }

    public static int dipToPixel4(float dip) {
        return (int) (dip * APP.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A rounded rectangle filled with color, with a stroke when strokeWidth > 0. */
    public static GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, int radius, int color) {
        return getShapeRoundBg(strokeWidth, strokeColor, (float) radius, color);
    }

    /** radii: 8 values, x and y of the top-left, top-right, bottom-right and bottom-left corners. */
    public static GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, float[] radii, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadii(radii);
        d.setColor(color);
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        return d;
    }

    /** Loads a cover image URL into the view; what it shows stays until then, and on failure. */
    public static void setCover(ImageView view, String url) {
        if (!isEmpty(url)) {
            com.bumptech.glide.Glide.with(view.getContext().getApplicationContext()).load(url)
                    .placeholder(view.getDrawable()).error(view.getDrawable()).into(view);
        }
    }

    public static GradientDrawable getShapeRoundBg(int strokeWidth, int strokeColor, float radius, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(radius);
        d.setColor(color);
        if (strokeWidth > 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        return d;
    }

    /** A rectangle filled with color, its corners rounded top-left, top-right, bottom-right, bottom-left. */
    public static GradientDrawable getShapeRoundBg(float topLeft, float topRight, float bottomRight, float bottomLeft, int color) {
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        d.setColor(color);
        return d;
    }

    /** Night mode dims the image; day mode shows it as it is. */
    public static void setNightModeImageResource(ImageView view, boolean night) {
        if (view != null) {
            view.setImageAlpha(night ? 0x80 : 0xFF);
        }
    }

    /** The current thread's name and id, for logs. */
    public static String getCurrentThreadInfo() {
        Thread t = Thread.currentThread();
        return t.getName() + "#" + t.getId();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(java.util.Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static String urlEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** prefix and the parameters as a form ("k=v&k=v", values URL-encoded). */
    public static String getUrledParamStr(Map<String, String> params, String prefix) {
        return prefix + getSortedParamStr(params);
    }

    /** The map as "k=v&k=v" sorted by key, values URL-encoded. */
    public static String getSortedParamStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(urlEncode(e.getValue()));
            }
        }
        return sb.toString();
    }

    /** An avatar path from the server as a loadable URL: protocol-relative paths get https. */
    public static String convertAvatar(String avatar) {
        if (avatar != null && avatar.startsWith("//")) {
            return "https:" + avatar;
        }
        return avatar;
    }

    /** Records the server's clock, read from an answer's Date header. */
    public static void setServerTime(long serverTime) {
        sServerTime = serverTime;
        sServerTimeAt = SystemClock.elapsedRealtime();
    }

    /** The server's clock moved on since it was last heard, or the phone's when it never was. */
    public static long getServerTimeOrPhoneTime() {
        if (sServerTime == 0) {
            return System.currentTimeMillis();
        }
        return sServerTime + SystemClock.elapsedRealtime() - sServerTimeAt;
    }

    public static int dipToPixel(android.content.res.Resources res, int dip) {
        return Math.round(dip * res.getDisplayMetrics().density);
    }

    public static int getHWStatusBarHeight() {
        android.content.res.Resources res = com.torbedor.iReader.app.APP.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static long sLastClickTime;

    /** A tap within 500 ms of the last one counts as a repeat. */
    public static boolean inQuickClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        boolean quick = now - sLastClickTime < 500;
        sLastClickTime = now;
        return quick;
    }

    /** Whether the book has a running chapter-download task. */
    public static boolean hasTask(com.torbedor.iReader.read.Book.AbsBook book) {
        return book != null && download.chapter.ChapDownloadProgress.isRunning(book.getBook().mBookID);
    }

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readString(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Android 4.2's WebView fails while accessibility is on; only there is it switched off. */
    public static void disableAccessibility(android.content.Context context) {
        if (android.os.Build.VERSION.SDK_INT != 17) {
            return;
        }
        try {
            Object manager = context.getSystemService(android.content.Context.ACCESSIBILITY_SERVICE);
            java.lang.reflect.Method setState = manager.getClass().getDeclaredMethod("setState", int.class);
            setState.setAccessible(true);
            setState.invoke(manager, 0);
        } catch (Exception ignored) {
        }
    }

    /** Adds the parameters to the URL after "?" or "&". */
    public static String pinUrlParam(String url, String params) {
        return url + (url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&")) + params;
    }

    /** A dialog's content view keeps a 24dp margin on both sides. */
    public static void applyAlertDialogCenterMargin(android.view.ViewGroup content) {
        int margin = dipToPixel2(24);
        content.setPadding(margin, content.getPaddingTop(), margin, content.getPaddingBottom());
    }

    public static void showEvent(com.torbedor.iReader.Platform.Collection.behavior.EventMapData data) {
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.showEvent(data.toMap(), true, null);
    }

    public static void clickEvent(com.torbedor.iReader.Platform.Collection.behavior.EventMapData data) {
        com.torbedor.iReader.Platform.Collection.behavior.BEvent.clickEvent(data.toMap(), true, null);
    }

    public static int dipToPixel2(float dip) {
        return Math.round(dip * com.torbedor.iReader.app.APP.getResources().getDisplayMetrics().density);
    }

    public static int dipToPixel(android.content.Context context, float dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    public static void hideView(android.view.View view) {
        view.setVisibility(android.view.View.GONE);
    }

    public static void showViews(android.view.View... views) {
        for (android.view.View view : views) {
            view.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** The field name declared nearest to clazz, or null. */
    public static Field getFieldInClass(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /** Sets obj's field name (the one nearest to its class); failures are ignored. */
    public static void setField(Object obj, String name, Object value) {
        Field f = getFieldInClass(obj.getClass(), name);
        try {
            if (f != null) {
                f.set(obj, value);
            }
        } catch (Exception e) {
        }
    }

    /** Sets the field name in every class of obj's hierarchy that declares one; failures are ignored. */
    public static void setFieldAllClass(Object obj, String name, Object value) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(obj, value);
            } catch (Exception e) {
            }
        }
    }

    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return android.os.Build.DISPLAY != null && android.os.Build.DISPLAY.contains("Flyme");
    }

    /** The navigation bar's height below the content. */
    public static int getBottomStatusHeight(android.app.Activity activity) {
        return com.torbedor.iReader.app.DeviceInfor.getNavigationBarHeight(activity);
    }

    /** The input method manager keeps the last served view, and with it the closed activity: let go of it. */
    public static void fix_mLastSrvView_leaked(android.content.Context context) {
        Object imm = context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        Field f = imm == null ? null : getFieldInClass(imm.getClass(), "mLastSrvView");
        try {
            if (f != null && f.get(imm) instanceof android.view.View && ((android.view.View) f.get(imm)).getContext() == context) {
                f.set(imm, null);
            }
        } catch (Exception e) {
        }
    }

    public static void overridePendingTransition(android.app.Activity activity, int enterAnim, int exitAnim) {
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /** The method name(parameterTypes) declared nearest to clazz, made accessible; null if none. */
    public static java.lang.reflect.Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Method m = c.getDeclaredMethod(name, parameterTypes);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
            }
        }
        return null;
    }

    /** A fragment manager driven by hand (no host activity attached it) still needs its view model. */
    public static void setFragmentManagerViewModel(androidx.fragment.app.FragmentManager fm) {
        try {
            java.lang.reflect.Constructor<?> c = Class.forName("androidx.fragment.app.FragmentManagerViewModel").getDeclaredConstructor(boolean.class);
            c.setAccessible(true);
            setField(fm, "mNonConfig", c.newInstance(false));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** An activity started translucent becomes opaque (API 30+ has it public; before, by reflection). */
    public static void convertActivityFromTranslucent(android.app.Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            activity.setTranslucent(false);
        }
    }

    /** Opens the dialogue (chat story) with its id; requestCode for the answer. */
    public static void openDialogue(android.app.Activity activity, long id, int requestCode) {
        com.torbedor.iReader.plugin.PluginRely.startActivityOrFragmentForResult(activity, com.torbedor.iReader.app.URL.URL_DIALOGUE + "id=" + id, null, requestCode, true);
    }

    /** The text accessibility services read for the view. */
    public static void setContentDesc(android.view.View view, String desc) {
        view.setContentDescription(desc);
    }

    /** Hides the views but keeps their space. */
    public static void invisibleView(android.view.View... views) {
        for (android.view.View v : views) {
            v.setVisibility(android.view.View.INVISIBLE);
        }
    }

    public static String getTimeFormatStr(java.util.Date date, String pattern) {
        return new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault()).format(date);
    }

    /** Dims the image at night (the app's night setting). */
    public static void setNightModeImageResource(ImageView view) {
        setNightModeImageResource(view, com.torbedor.iReader.plugin.PluginRely.getEnableNight());
    }
}
