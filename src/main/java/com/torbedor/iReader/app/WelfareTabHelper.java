package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen's start: opening it, the state to recover after the process was killed
 * (recover type 1 none, 2 an open book, 7 a dialogue), and the channel template's launch page.
 */
public class WelfareTabHelper {

    public static void openShelfWithIntent(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static int getRecoverType() {
        return SPHelperTemp.getInstance().getInt("state_recover_type", 1);
    }

    public static void setRecoverType(int type) {
        SPHelperTemp.getInstance().setInt("state_recover_type", type);
    }

    /** Within this time of the saved state the user is sent back to the shelf, not into the book. */
    public static long getRecoverInterval() {
        return SPHelper.getInstance().getLong("state_recover_interval", 30 * 60 * 1000L);
    }

    /** The book that was open when the state was saved, or null. */
    public static ShelfItem getRecoverBook(Activity activity) {
        String json = SPHelperTemp.getInstance().getString("state_recover_book", "");
        if (json.isEmpty()) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            ShelfItem item = new ShelfItem();
            item.bookId = o.optInt("bookId");
            item.bookName = o.optString("bookName");
            item.filePath = o.optString("filePath");
            item.type = o.optInt("type");
            item.readPosition = o.optString("readPosition");
            return item;
        } catch (JSONException e) {
            return null;
        }
    }

    public static long getRecoverDialogueId() {
        return SPHelperTemp.getInstance().getLong("state_recover_dialogue_id", -1L);
    }

    public static int getLaunchType() {
        return SPHelper.getInstance().getInt("channel_launch_type", 0);
    }

    public static int getHomePage() {
        return SPHelper.getInstance().getInt("channel_home_page", 0);
    }

    /** page: 1 shelf, 4 mine, 5 book store, 6 welfare. */
    public static void reportPage(int page) {
        try {
            MineRely.sensorsTrack("main_tab_page", new JSONObject().put("page", page));
        } catch (JSONException e) {
        }
    }
}
