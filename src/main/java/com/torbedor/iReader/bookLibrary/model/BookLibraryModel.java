package com.torbedor.iReader.bookLibrary.model;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The book store's home data from the server: {"code":0,"body":{"sections":[{"title":...}]}}.
 * Kept for the store tab.
 */
public class BookLibraryModel {

    private static final BookLibraryModel sInstance = new BookLibraryModel();
    private final List<String> mSectionTitles = new ArrayList<>();

    public static BookLibraryModel getInstance() {
        return sInstance;
    }

    public synchronized List<String> getSectionTitles() {
        return new ArrayList<>(mSectionTitles);
    }

    /** channel: the store channel (null: the default one). */
    public void fetch(String channel) {
        fetchThen(channel, null);
    }

    /** Fetches, then runs after (also when the fetch failed). */
    public void fetchThen(String channel, Runnable after) {
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_BOOKSTORE_HOME + (channel == null ? "" : "channel=" + channel)), (event, data, extras) -> {
            if (event == 5 && data instanceof String) {
                parse((String) data);
            }
            if (after != null) {
                after.run();
            }
        }, null);
    }

    private synchronized void parse(String json) {
        try {
            JSONObject body = new JSONObject(json).optJSONObject("body");
            JSONArray sections = body == null ? null : body.optJSONArray("sections");
            if (sections == null) {
                return;
            }
            mSectionTitles.clear();
            for (int i = 0; i < sections.length(); i++) {
                mSectionTitles.add(sections.optJSONObject(i).optString("title"));
            }
        } catch (Exception e) {
        }
    }
}
