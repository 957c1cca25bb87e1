/*
 * Builds a shelf grid cell entirely in code: a cover frame holding a 2x2 grid of four image slots
 * under a full-size fifth slot, overlaid by a centered cover title, a corner label and a pick
 * mark, followed by title, subtitle and name-label lines. Callers fill it by adding items, setting
 * the folder state and loading covers into slots; setFolder hides the full slot so the 2x2 grid
 * shows through. The mark's text and color come from the status and picked count together, so both
 * setters recompute it. Exposure is sent whenever the cell is attached with a bound item, and at
 * bind time if it is already attached.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.bookshelf.item.ShelfItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

import java.util.ArrayList;

import callback.ShelfFolderCallback;

/**
 * A shelf grid cell: one book's cover (slot 10), or a folder's first four covers (slots 0-3), with
 * its title, subtitle and name label; in edit mode a mark shows whether it is picked.
 */
public class BookImageView extends LinearLayout {

    /**
     * Drives only the pick mark; see setImageStatus for what each value shows.
     */
    public enum ImageStatus {Normal, Edit, Selected}

    private final FrameLayout mCover;
    /**
     * Indexes 0-3 are the folder's 2x2 grid in row-major order; index 4 is the full-cover slot
     * that loadCover's slot 10 maps to.
     */
    private final ImageView[] mSlots = new ImageView[5];
    private final TextView mCoverTitle, mCoverLabel, mMark, mTitle, mSubTitle, mNameLabel;
    private final ArrayList<ShelfItem> mItems = new ArrayList<>();
    /**
     * Decides both which slots show and whether a positive picked count appears on the mark.
     */
    private boolean mFolder;
    private String mFolderName;
    private ShelfFolderCallback mFolderCallback;
    private ImageStatus mStatus = ImageStatus.Normal;
    /**
     * Shown on the mark only when mFolder is true and the status is not Normal.
     */
    private int mSelectedCount;
    private boolean mHideLabel;
    /**
     * Item whose exposure JSON is sent on attach; while null nothing is sent.
     */
    private ShelfItem mReportItem;

    public BookImageView(Context context) {
        this(context, null);
    }

    public BookImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mCover = new FrameLayout(context);
        // Zero height with weight 1 lets the cover take all the height left after the three text
        // lines below it.
        addView(mCover, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        for (int row = 0; row < 2; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 2; col++) {
                // row * 2 + col fills slots 0 and 1 in the top row, 2 and 3 in the bottom row.
                mSlots[row * 2 + col] = slot(line, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            grid.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        mCover.addView(grid, new FrameLayout.LayoutParams(-1, -1));
        // Added after the grid so it draws over the four small slots in the FrameLayout; setFolder
        // hides it to reveal them.
        mSlots[4] = slot(mCover, new FrameLayout.LayoutParams(-1, -1));
        mCoverTitle = text(mCover, 13, Color.DKGRAY, new FrameLayout.LayoutParams(-1, -1));
        mCoverTitle.setGravity(Gravity.CENTER);
        mCoverLabel = text(mCover, 10, Color.WHITE, new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.TOP));
        mCoverLabel.setBackgroundColor(0xFFE8554E);
        mMark = text(mCover, 12, Color.WHITE, new FrameLayout.LayoutParams(Util.dipToPixel2(20), Util.dipToPixel2(20), Gravity.END | Gravity.TOP));
        mMark.setGravity(Gravity.CENTER);
        // Tapping the mark of a folder cell asks the callback to pick every book in that folder;
        // on a book cell the tap does nothing.
        mMark.setOnClickListener(v -> {
            if (mFolder && mFolderCallback != null) {
                mFolderCallback.selectAllInFolder(mFolderName);
            }
        });
        mTitle = text(this, 14, 0xFF222222, new LayoutParams(-1, -2));
        mSubTitle = text(this, 11, 0xFF999999, new LayoutParams(-1, -2));
        mNameLabel = text(this, 11, 0xFF999999, new LayoutParams(-1, -2));
        // These run last because they touch every view built above.
        resetCover();
        resetState();
    }

    private ImageView slot(android.view.ViewGroup parent, android.view.ViewGroup.LayoutParams lp) {
        ImageView v = new ImageView(getContext());
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        parent.addView(v, lp);
        return v;
    }

    private TextView text(android.view.ViewGroup parent, int sp, int color, android.view.ViewGroup.LayoutParams lp) {
        TextView v = new TextView(getContext());
        v.setTextSize(sp);
        v.setTextColor(color);
        v.setMaxLines(2);
        v.setEllipsize(TextUtils.TruncateAt.END);
        parent.addView(v, lp);
        return v;
    }

    /** Back to a blank, unpicked, visible cell. */
    public void resetState() {
        setVisibility(VISIBLE);
        mSelectedCount = 0;
        mHideLabel = false;
        // setImageStatus also redraws the mark, so the count zeroed above takes effect here.
        setImageStatus(ImageStatus.Normal);
        setSubTitle(null, "");
        setNameLabel(null, "");
    }

    public void setFolderBackground(int resId) {
        mCover.setBackgroundResource(resId);
    }

    public void setNameLabel(ShelfTextStyle style, String label) {
        show(mNameLabel, label);
    }

    public void setTitle(ShelfTextStyle style, String title) {
        // The color is reset on each call because a reused cell may still carry the color
        // setTitleWithColor gave it.
        mTitle.setTextColor(0xFF222222);
        show(mTitle, title);
    }

    public void setTitleWithColor(ShelfTextStyle style, String title, int colorRes) {
        show(mTitle, title);
        // colorRes is a color resource id, not a color value.
        mTitle.setTextColor(getResources().getColor(colorRes, null));
    }

    public void setSubTitle(ShelfTextStyle style, String subTitle) {
        show(mSubTitle, subTitle);
    }

    private static void show(TextView v, String text) {
        v.setText(text);
        // Null or empty text collapses the view (GONE) so it takes no room in the column.
        v.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public ShelfItem getShelfItem(int index) {
        // An index past the end yields null instead of throwing; a negative index still throws.
        return index < mItems.size() ? mItems.get(index) : null;
    }

    public void addShelfItem(ShelfItem item) {
        // Items accumulate, duplicates included, until clearItems is called.
        mItems.add(item);
    }

    public void clearItems() {
        mItems.clear();
    }

    public void setFolder(boolean folder) {
        mFolder = folder;
        mSlots[4].setVisibility(folder ? GONE : VISIBLE);
    }

    public void setFolderName(String name) {
        mFolderName = name;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderCallback(ShelfFolderCallback callback) {
        mFolderCallback = callback;
    }

    /** Normal hides the mark; Edit shows an empty one (or a folder's picked count); Selected a tick. */
    public void setImageStatus(ImageStatus status) {
        mStatus = status;
        updateMark();
    }

    public void setSelectedCount(int count) {
        mSelectedCount = count;
        updateMark();
    }

    private void updateMark() {
        mMark.setVisibility(mStatus == ImageStatus.Normal ? GONE : VISIBLE);
        // Example: a folder in Edit with 3 picked books shows "3" on the accent color; with 0
        // picked it shows an empty translucent dark mark; Selected shows a tick on the accent
        // color whatever the count.
        boolean picked = mStatus == ImageStatus.Selected || (mFolder && mSelectedCount > 0);
        mMark.setText(mStatus == ImageStatus.Selected ? "✓" : mFolder && mSelectedCount > 0 ? String.valueOf(mSelectedCount) : "");
        mMark.setBackgroundColor(picked ? 0xFFE8554E : 0x66000000);
    }

    /** bookMode false: a drama cell; hideLabel hides the cover's label. */
    public void updateMode(boolean bookMode, boolean hideLabel) {
        // Only the label flag is stored; it applies at the next loadCover of slot 10, not to a
        // label already shown.
        mHideLabel = hideLabel;
    }

    /**
     * Shows a cover in a slot (0-3 a folder's, 10 a book's): the image at path, or with none the
     * placeholder, titled when the cover kind (imageType 1) is drawn from the title.
     */
    public void loadCover(Context context, int slot, int imageType, String path, String title, boolean night,
                          String mark, String label) {
        // Slot 10 maps to the full-size slot 4; any other value must be 0-4 or the array access
        // throws.
        ImageView v = mSlots[slot == 10 ? 4 : slot];
        // Cleared first so a reused cell never keeps the previous image while the new one loads or
        // when path is empty.
        v.setImageDrawable(null);
        if (!TextUtils.isEmpty(path)) {
            PluginRely.loadImage(v, path, 0, 0, null);
        }
        if (slot == 10) {
            // Example: an empty path with imageType 1 shows the title on the placeholder; an empty
            // path with imageType 0, or any path, shows no cover title.
            show(mCoverTitle, TextUtils.isEmpty(path) && imageType == 1 ? title : "");
            show(mCoverLabel, mHideLabel ? "" : label);
        }
    }

    public void resetCover() {
        for (ImageView v : mSlots) {
            v.setImageDrawable(null);
        }
        show(mCoverTitle, "");
        show(mCoverLabel, "");
    }

    /** The item's exposure event is sent when the cell is shown. */
    public void bindReportItem(ShelfItem item) {
        mReportItem = item;
        // When the cell is already attached onAttachedToWindow will not fire for this bind, so the
        // report is sent here.
        if (isAttachedToWindow()) {
            reportExposure();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportExposure();
    }

    private void reportExposure() {
        if (mReportItem != null) {
            // Sent on every attach and on every bind while attached, so one item can be reported
            // more than once.
            AdStatistics.track(AdStatistics.ITEM_SHOW, new JSONObject(mReportItem.exposure));
        }
    }
}
