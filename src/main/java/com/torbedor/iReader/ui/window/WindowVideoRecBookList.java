/*
 * Shows a dimmed full-window overlay with a white panel at the bottom. The panel holds a title and
 * a 400 dp scrolling list. The window then requests the recommendation list for videoId. The reply
 * is posted to the UI thread, where showBooks parses it into RecBookItem rows. Each row is a
 * VideoRecBookLayout tagged with its item, so onResume and onAddShelfFinish can later rebind rows
 * from those tags and redraw their shelf state.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.VideoRecBookLayout;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The books a video recommends, in a panel from the bottom: loads
 * {"code":0,"body":{"list":[{id,name,author,wordCount,desc,pic,tag,url}]}} for the video and shows one
 * VideoRecBookLayout per book. A tap beside the panel closes it.
 */
public class WindowVideoRecBookList extends AbsWindow {

    /**
     * The parsed form of one list entry. Missing keys become 0 or empty strings through the opt
     * getters.
     */
    public static class RecBookItem {
        public int id;
        public String name;
        public String author;
        public String wordCount;
        public String desc;
        public String pic;
        public String tag;
        public String url;
    }

    private final int videoId;
    private LinearLayout listLayout;

    public WindowVideoRecBookList(Activity activity, int videoId) {
        super(activity);
        this.videoId = videoId;
    }

    @Override
    public void build(int type) {
        setBackgroundColor(0x99000000);
        // A tap on the dim area closes the window. The panel is clickable, so taps on it are
        // consumed and never reach this listener.
        setOnClickListener(v -> dismissSelf());
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setClickable(true);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        int r = Util.dipToPixel(getContext(), 12);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        panel.setBackground(bg);
        TextView title = new TextView(getContext());
        title.setText("视频推荐书单");
        title.setTextSize(16);
        title.setTextColor(0xFF222222);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, r, 0, r);
        panel.addView(title);
        ScrollView scroll = new ScrollView(getContext());
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listLayout);
        // The height is fixed, so the list scrolls inside it however many books arrive.
        panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel(getContext(), 400)));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(panel, lp);
        // Only event 5 leads to rows; any other event leaves the list empty. post runs showBooks
        // on the UI thread, where views may be changed.
        PluginRely.getUrlString(false, URL.appendURLParam(URL.URL_VIDEO_REC_BOOK_LIST + "video_id=" + videoId), (what, data, objects) -> {
            if (what == 5) {
                post(() -> showBooks((String) data));
            }
        }, null);
    }

    private void showBooks(String json) {
        JSONArray list;
        try {
            JSONObject o = new JSONObject(json);
            // Only code 0 is accepted. A missing code reads as -1 and yields no rows, as does a
            // missing body or list.
            JSONObject body = o.optInt("code", -1) == 0 ? o.optJSONObject("body") : null;
            list = body == null ? null : body.optJSONArray("list");
        } catch (Exception e) {
            return;
        }
        // Null entries are skipped. Each row is bound once here and can be rebound later from its
        // tag.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject b = list.optJSONObject(i);
            if (b == null) {
                continue;
            }
            RecBookItem item = new RecBookItem();
            item.id = b.optInt("id");
            item.name = b.optString("name");
            item.author = b.optString("author");
            item.wordCount = b.optString("wordCount");
            item.desc = b.optString("desc");
            item.pic = b.optString("pic");
            item.tag = b.optString("tag");
            item.url = b.optString("url");
            VideoRecBookLayout row = new VideoRecBookLayout(getContext());
            row.setTag(item);
            row.bindItem(videoId, item);
            listLayout.addView(row);
        }
    }

    /** Back from another page: the shelf may have changed. */
    public void onResume() {
        // listLayout is null until build, so before build this does nothing.
        for (int i = 0; listLayout != null && i < listLayout.getChildCount(); i++) {
            VideoRecBookLayout row = (VideoRecBookLayout) listLayout.getChildAt(i);
            row.bindItem(videoId, (RecBookItem) row.getTag());
        }
    }

    /** A book was added to the shelf (or failed to be): its row shows the result. */
    public void onAddShelfFinish(int bookId) {
        for (int i = 0; listLayout != null && i < listLayout.getChildCount(); i++) {
            VideoRecBookLayout row = (VideoRecBookLayout) listLayout.getChildAt(i);
            RecBookItem item = (RecBookItem) row.getTag();
            // Every row whose item has this id is rebound, including duplicates.
            if (item.id == bookId) {
                row.bindItem(videoId, item);
            }
        }
    }
}
