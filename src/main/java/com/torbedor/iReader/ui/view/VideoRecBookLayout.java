/*
 * Builds one row of a recommended-book list: a cover with an optional tag, a title, an
 * add-to-shelf button, a two-line description and an author line. Every child is created in code
 * and placed with ConstraintLayout constraints that refer to one another by id. bindItem stores
 * the video id and the item, fills the views and sets the button state from bookshelf membership.
 * A click on the row opens the item's url. A click on the button adds the book to the shelf and
 * disables the button. Both clicks send a "click_Item" tracking event carrying the video id and
 * the item id.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.sevenRead.R;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.DrawableFactory;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.RatioCoverView;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;

import org.json.JSONObject;

public class VideoRecBookLayout extends ConstraintLayout{

    private TextView tagView;
    private TextView authorView;
    private RatioCoverView coverView;
    private TextView titleView;
    private TextView addButton;
    private TextView descView;
    /**
     * Used only in the tracking events. It is set by bindItem.
     */
    private int videoId;
    /**
     * Null until bindItem is called. Both click handlers return early while it is null, so clicks
     * before binding are ignored.
     */
    private WindowVideoRecBookList.RecBookItem bookItem;

    public VideoRecBookLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Sizes are converted from dp to pixels once. Names describe size, not role: paddingMedium
        // also serves as a corner radius, and marginXXLarge as the button's corner radius.
        int paddingSmall = Util.dipToPixel(context, 2);
        int paddingMedium = Util.dipToPixel(context, 6);
        int marginSmall = Util.dipToPixel(context, 7);
        int marginMedium = Util.dipToPixel(context, 8);
        int marginLarge = Util.dipToPixel(context, 10);
        int marginXLarge = Util.dipToPixel(context, 11);
        int marginXXLarge = Util.dipToPixel(context, 12);
        int marginPadding = Util.dipToPixel(context, 20);
        int buttonHeight = Util.dipToPixel(context, 24);
        int buttonWidth = Util.dipToPixel(context, 68);
        int coverWidth = Util.dipToPixel(context, 78);
        int coverHeight = Util.dipToPixel(context, 104);

        // The height wraps its content, so the row is usually as tall as the cover plus its
        // margins, that is 104 + 8 + 8 = 120dp, unless the text column is taller.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped before anything else runs.
                if (PluginRely.inQuickClick()) {
                    return;
                }
                if (bookItem == null) {
                    return;
                }
                // The url opens only when a current activity exists. The tracking event below is
                // sent either way.
                if (APP.getCurrActivity() != null) {
                    EntranceHelper.openUrl(bookItem.url, null);
                }
                // JSONObject.put declares a checked JSONException. Any failure while building or
                // sending the event is logged and the click is otherwise unaffected.
                try {
                    JSONObject track = new JSONObject();
                    track.put("page", "视频推书书单页");
                    track.put("block", "item");
                    track.put("position", "视频推书书单");
                    track.put("content", "视频事件");
                    track.put("video_id", videoId);
                    track.put("item_id", bookItem.id);
                    MineRely.sensorsTrack("click_Item", track);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });

        RatioCoverView coverView = new RatioCoverView(context);
        // The other children constrain themselves to this id, so it must be set before those views
        // are laid out.
        coverView.setId(R.id.book_cover_iv);
        coverView.setCornerRadius(paddingMedium);
        coverView.setDefaultCover(APP.getResources().getDrawable(R.drawable.ic_read_end_default_cover));
        LayoutParams coverParams = new LayoutParams(coverWidth, coverHeight);
        // The cover is tied to the parent's start, top and bottom. This centers it vertically,
        // with 8dp kept above and below.
        coverParams.startToStart = LayoutParams.PARENT_ID;
        coverParams.topToTop = LayoutParams.PARENT_ID;
        coverParams.bottomToBottom = LayoutParams.PARENT_ID;
        coverParams.leftMargin = marginPadding;
        coverParams.topMargin = marginMedium;
        coverParams.bottomMargin = marginMedium;
        addView(coverView, coverParams);
        this.coverView = coverView;

        TextView tagView = new TextView(context);
        tagView.setId(R.id.tag_tv);
        tagView.setTextColor(Color.WHITE);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // The radii are listed as pairs in the order top-left, top-right, bottom-right,
        // bottom-left. With these values, only the top-left and bottom-right corners are rounded.
        int bottomLeft = 0;
        int bottomRight = paddingMedium;
        int topLeft = paddingMedium;
        int topRight = 0;
        tagView.setBackgroundDrawable(Util.getShapeRoundBg(0, 0,
                new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft},
                0xff2645ff));
        tagView.setPadding(paddingMedium, paddingSmall, paddingMedium, paddingSmall);
        tagView.setIncludeFontPadding(false);
        LayoutParams tagParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The tag sits on the cover's top-start corner. It is added after the cover, so it draws
        // over it.
        tagParams.startToStart = R.id.book_cover_iv;
        tagParams.topToTop = R.id.book_cover_iv;
        addView(tagView, tagParams);
        this.tagView = tagView;

        TextView titleView = new TextView(context);
        titleView.setId(R.id.book_name_tv);
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setIncludeFontPadding(false);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.getPaint().setFakeBoldText(true);
        // A width of 0 means match constraints. The title stretches from the cover's end to the
        // add button's start and ellipsizes there.
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.startToEnd = R.id.book_cover_iv;
        titleParams.topToTop = R.id.book_cover_iv;
        // The button gets this same id below. The title and button are constrained to each other,
        // forming a horizontal chain.
        titleParams.endToStart = cn.jy.ad.sdk.R.id.add;
        titleParams.leftMargin = marginLarge;
        titleParams.topMargin = marginSmall;
        addView(titleView, titleParams);
        this.titleView = titleView;

        TextView addButton = new TextView(context);
        addButton.setId(cn.jy.ad.sdk.R.id.add);
        // The first state set that matches wins. An enabled button takes the first color, and any
        // other state falls through to the empty set and takes the second.
        addButton.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled,}, new int[]{},},
                new int[]{0xff333333, 0xffd8d8d8,}
        ));
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_enabled},
                DrawableFactory.createRoundRect(marginXXLarge, 0xFFF2F2F2));
        stateDrawable.addState(new int[]{-android.R.attr.state_enabled},
                DrawableFactory.createRoundRect(marginXXLarge, 0xFFF4F4F4));
        addButton.setBackgroundDrawable(stateDrawable);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        addButton.setIncludeFontPadding(false);
        addButton.getPaint().setFakeBoldText(true);
        addButton.setGravity(Gravity.CENTER);
        // This is only an initial value. bindItem always resets it from bookshelf membership.
        addButton.setEnabled(true);
        LayoutParams addParams = new LayoutParams(buttonWidth, buttonHeight);
        // The button sits after the title, against the parent's end with a 20dp right margin, and
        // is centered vertically on the title.
        addParams.startToEnd = R.id.book_name_tv;
        addParams.topToTop = R.id.book_name_tv;
        addParams.endToEnd = LayoutParams.PARENT_ID;
        addParams.bottomToBottom = R.id.book_name_tv;
        addParams.leftMargin = marginLarge;
        addParams.rightMargin = marginPadding;
        addView(addButton, addParams);
        this.addButton = addButton;
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    return;
                }
                if (bookItem == null) {
                    return;
                }
                // The button is disabled at once so repeated taps do not add the book again. The
                // label stays until the next bindItem checks the shelf.
                addButton.setText("下载中");
                addButton.setEnabled(false);
                PluginRely.addToBookShelf(bookItem.id);
                try {
                    JSONObject track = new JSONObject();
                    track.put("page", "视频推书书单页");
                    track.put("block", "item");
                    track.put("position", "视频推书书单");
                    track.put("button", "加入书架");
                    track.put("content", "视频事件");
                    track.put("video_id", videoId);
                    track.put("item_id", bookItem.id);
                    MineRely.sensorsTrack("click_Item", track);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
        });

        TextView descView = new TextView(context);
        descView.setId(R.id.book_desc);
        descView.setTextColor(0xff666666);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        descView.setIncludeFontPadding(false);
        // A 1.2 multiplier is applied to the line height, with no extra fixed spacing.
        descView.setLineSpacing(0, 1.2f);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams descParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        descParams.startToStart = R.id.book_name_tv;
        // The description starts below the title and runs to the button's end, so it also spans
        // the area under the button.
        descParams.topToBottom = R.id.book_name_tv;
        descParams.endToEnd = cn.jy.ad.sdk.R.id.add;
        descParams.topMargin = marginXLarge;
        addView(descView, descParams);
        this.descView = descView;

        TextView authorView = new TextView(context);
        authorView.setId(R.id.book_author_tv);
        authorView.setTextColor(0xff999999);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        authorView.setIncludeFontPadding(false);
        authorView.setMaxLines(1);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams authorParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        authorParams.startToStart = R.id.book_desc;
        authorParams.endToEnd = R.id.book_desc;
        // The author line is pinned to the cover's bottom edge, so it lines up with the bottom of
        // the cover.
        authorParams.bottomToBottom = R.id.book_cover_iv;
        authorParams.bottomMargin = marginSmall;
        addView(authorView, authorParams);
        this.authorView = authorView;
    }

    /**
     * item must not be null. Every bound view and the button state are rewritten on each call, so
     * a reused row shows no leftovers from a previous item.
     */
    public void bindItem(int videoId, WindowVideoRecBookList.RecBookItem item) {
        this.videoId = videoId;
        this.bookItem = item;
        Util.setCover(coverView, item.pic);
        titleView.setText(item.name);
        descView.setText(item.desc);
        // The author and word count are joined with a katakana middle dot (U+30FB). For example,
        // an author "Author" and a count of 300000 give "Author・300000".
        authorView.setText(String.format("%s\u30fb%s", item.author, item.wordCount));
        tagView.setText(item.tag);
        // The tag is hidden (GONE) when it is null or empty, and shown otherwise.
        tagView.setVisibility(TextUtils.isEmpty(item.tag) ? View.GONE : View.VISIBLE);
        // A book already on the shelf gets a disabled button with the "added" label. Otherwise the
        // button is enabled and invites adding.
        if (PluginRely.isExistInBookshelf(item.id)) {
            addButton.setEnabled(false);
            addButton.setText("已加入");
        } else {
            addButton.setEnabled(true);
            addButton.setText("加入书架");
        }
    }

}
