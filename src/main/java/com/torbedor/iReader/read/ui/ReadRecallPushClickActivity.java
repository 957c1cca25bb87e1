/*
 * Routes a tap on a reading-page notification push: onCreate reads the shared
 * ReadRecallPushManager.pushConfig, navigates according to its link code, reports the click, and
 * always finishes itself in the finally block, so the activity never stays on screen. The
 * ActivityAgent.onTrace calls bracket each lifecycle callback with entering and leaving trace
 * marks.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.AdSwitchManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginRouter;
import com.torbedor.iReader.read.ui.bean.ReadRecallPushConfig;
import com.torbedor.iReader.read.ui.manager.ReadRecallPushManager;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 阅读页通知栏PUSH 点击中转页面
 */
public class ReadRecallPushClickActivity extends ActivityBase {

    /**
     * Link codes 1 to 5 switch the main tab by name, 6 opens the config URL with parameters
     * appended, 9 opens the book-detail plugin fragment, and 10 opens the book itself. Any other
     * code, or a null config, navigates nowhere.
     */
    private void openByLink() {
        ReadRecallPushConfig config = ReadRecallPushManager.pushConfig;
        if (config == null) {
            return;
        }
        final String bookId = config.getBookId();
        int link = config.getLink();

        switch (link) {
            case 1:
                openTab("bookshelf");
                break;
            case 2:
                openTab("bookstore");
                break;
            case 3:
                openTab("welfare");
                break;
            case 4:
                openTab("discovery");
                break;
            case 5:
                openTab("mine");
                break;
            case 6:
                // A missing or empty URL skips navigation for code 6.
                String url = config.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    PluginRely.startActivityOrFragmentForResult(this, PluginRely.appendURLParam(url), null, -1, true);
                }
                break;
            case 10:
                openBookDetail(bookId);
                break;
            case 9:
                openBookDetailPlugin(bookId);
                break;
            default:
                break;
        }
    }

    /**
     * An empty book id opens nothing. Otherwise the fragment receives the id under "bookid" and
     * the push as its previous page.
     */
    private void openBookDetailPlugin(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("bookid", bookId);
        data.putString("previous_page","客户端推送");
        DynamicPluginRouter.startActivityOrFragmentForResult(this, "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", data, -1, true);
    }

    private void openBookDetail(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            EntranceHelper.openBook(bookId, null);
        }
    }

    /**
     * Title, content and push type are added only when a config exists. Any exception is logged
     * and not rethrown, so reporting never stops the activity from finishing.
     */
    private void reportPushClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "item");
            jsonObject.put("position", "系统通知栏");
            jsonObject.put("content", "客户端通知栏PUSH");
            jsonObject.put("button", "点击");
            ReadRecallPushConfig config = ReadRecallPushManager.pushConfig;
            if (config != null) {
                jsonObject.put("push_title", config.getTitle());
                jsonObject.put("push_content", config.getContent());
                jsonObject.put("push_type", config.getPushType());
            }
            AdStatistics.track("click_Item", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void openTab(String eventName) {
        AdSwitchManager.switchTab(this, eventName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onCreate", true);
        super.onCreate(savedInstanceState);
        // Navigation runs before reporting. An exception in either is caught and printed, and the
        // report is skipped only if openByLink throws.
        try {
            openByLink();
            reportPushClick();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so this activity never remains on
            // the back stack.
            finish();
            ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onCreate", false);
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.read.ui.ReadRecallPushClickActivity", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
