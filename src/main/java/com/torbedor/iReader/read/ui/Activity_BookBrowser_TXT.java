/*
 * Hosts the reader fragment and the window-level settings around it. onCreate merges the intent's
 * extras and data URI into one argument bundle for BookBrowserFragment, attaches the fragment,
 * then applies the configured brightness. openBook restarts the activity through the same URI
 * form. Key events reach the window control before default handling.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ReadConfig;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reader's activity: it hosts a BookBrowserFragment for the book its intent names, by
 * iReaderEpub://book?bookid=N or by the extras BookId / FilePath and the KEY_ extras.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {

    public static final String KEY_BOOK_PATH = "bookPath";
    public static final String KEY_FROM = "from";
    public static final String KEY_CHAP_INDEX = "chapIndex";
    public static final String KEY_READ_POSITION = "readPosition";
    public static final String KEY_READ_PROGRESS = "readProgress";
    public static final String KEY_COLD_OPEN = "coldOpen";
    public static final String KEY_BOOK_NAME = "bookName";

    private BookBrowserFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A copy, so the arguments added below never change the intent's own extras.
        Bundle args = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        Uri uri = intent.getData();
        if (uri != null && uri.getQueryParameter("bookid") != null) {
            args.putInt("BookId", Integer.parseInt(uri.getQueryParameter("bookid")));
        }
        // FilePath is copied under bookPath only when bookPath is absent, because the fragment
        // reads the path from bookPath.
        if (!args.containsKey(KEY_BOOK_PATH) && args.getString("FilePath") != null) {
            args.putString(KEY_BOOK_PATH, args.getString("FilePath"));
        }
        mFragment = new BookBrowserFragment();
        mFragment.setArguments(args);
        // commitNow, so getFragment returns the attached fragment once onCreate has run.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commitNow();
        setBrightnessToConfig();
    }

    public BookBrowserFragment getFragment() {
        return mFragment;
    }

    /** Reopens the reader on a book, e.g. after its DRM was renewed. */
    public void openBook(int bookId, String path) {
        Intent intent = new Intent(this, Activity_BookBrowser_TXT.class);
        intent.setData(Uri.parse("iReaderEpub://book?bookid=" + bookId));
        intent.putExtra(KEY_BOOK_PATH, path);
        startActivity(intent);
        // The current reader finishes so that only the new one stays on the stack.
        finish();
    }

    public void showSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void hideSystemStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The window takes the configured brightness of the day or night theme, or the system's. */
    public void setBrightnessToConfig() {
        ReadConfig config = ConfigMgr.getInstance().getReadConfig();
        boolean night = config.isNightMode();
        // Only the auto flag of the current theme decides. At night, with auto brightness for
        // night on, the system brightness is used whatever the day flag says.
        if (night ? config.mEnableAutoBrightnessForNight : config.mEnableAutoBrightness) {
            setBrightnessToSystem();
        } else {
            setScreenBrightness(night ? config.mBrightnessForNight : config.mBrightness);
        }
    }

    @Override
    public void setBrightnessToSystem() {
        super.setBrightnessToSystem();
    }

    private void setScreenBrightness(float value) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Window brightness runs from 0 to 1, and a negative value means the system default.
        attrs.screenBrightness = value;
        getWindow().setAttributes(attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The window control sees each key first; only a key it doesn't consume reaches the
        // default dispatch.
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);
    }

    /** The listening time-up dialog closed; the reader's TTS side picks up from here. */
    public void onTtsTimeUpDialogDismiss() {
    }
}
