/*
 * Short-lived activity that reads an analytics event and an optional jump from its intent, acts on
 * them, and closes within onCreate. It first sends the event data as JSON to the tracker. Next it
 * either opens the jump URL, or, for a cold-start jump with no URL, reopens the book saved in the
 * cold-open file. Last it forwards notification-click intents as a broadcast and finishes.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.ColdBook;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import bookfile.BookFileChecker;

public class EventActivity extends ActivityBase {
    /**
     * These constants are public static but not final, so other code can reassign them.
     */
    public static int JUMP_TYPE_NONE = 0;
    //冷启动打开APP后进入阅读器
    public static int JUMP_TYPE_COLD_BOOK = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String eventId = intent.getStringExtra("eventId");
        String eventData = intent.getStringExtra("eventData");
        // Missing or malformed event data makes JSONObject throw. The throw is caught so tracking
        // never stops the jump.
        try {
            JSONObject jsonObject = new JSONObject(eventData);
            MineRely.sensorsTrack(eventId, jsonObject);
        } catch (Throwable e) {
            // tracking failures are ignored
        }
        int jumpType = intent.getIntExtra("jumpType", 0);
        String jumpUrl = intent.getStringExtra("jumpUrl");

        // Any non-zero jump type with a URL takes this branch. The cold-book branch is therefore
        // reached only when jumpUrl is empty.
        if (jumpType != JUMP_TYPE_NONE && !TextUtils.isEmpty(jumpUrl)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("newActivity", true);
            PluginRely.startActivityOrFragment(this, jumpUrl, bundle);
            // Turns off the transition animation, so this invisible screen does not flash.
            overridePendingTransition(0, 0);
        } else if (jumpType == JUMP_TYPE_COLD_BOOK) {
            //跳转到阅读页 容错
            String coldBook = Util.readString(PATH.getColdOpenBookFilePath());
            ColdBook cb = JSON.parseObject(coldBook, ColdBook.class);
            // Without a readable saved record, the activity finishes at once. This also skips the
            // notification broadcast.
            if (cb == null) {
                finish();
                ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onCreate", false);
                return;
            }
            Bundle bundle = new Bundle();
            // For a path that is not a book file, the saved chapter index and progress are sent.
            // For a path that is a book file, only the path is sent.
            if (!BookFileChecker.isBookFile(cb.bookPath)) {
                bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, cb.currentChapIndex);
                bundle.putString(Activity_BookBrowser_TXT.KEY_READ_PROGRESS, cb.readProgress);
            } else {
                bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, cb.bookPath);
            }
            EntranceHelper.openBook(cb.bookId, bundle);
        }

        handleNotificationClick(intent);
        finish();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onCreate", false);
    }

    private void handleNotificationClick(Intent intent) {
        // Only intents with the notification-click action are rebroadcast. All other intents pass
        // without effect.
        if ("com.dj.book.notification.content.click".equals(intent.getAction())) {
            ActionManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.EventActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }

}
