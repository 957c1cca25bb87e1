/*
 * Builds, in code, a share card that shows a book header with a blurred cover background, a quoted
 * passage and a footer with a date, an optional user avatar and nickname, a dashed divider, a QR
 * code and the app logo. The type string given to the constructor decides which optional views
 * exist (chapter name, star rating, idea summary, avatar and nickname), and bind must later be
 * called with the same type, because each bind method writes to the views of its own type. The
 * cover loads asynchronously, is blurred on a pool thread and is posted back to the UI thread.
 * onMeasure builds a rounded clip path, and dispatchDraw uses it to paint the card as a white
 * rounded rectangle with transparent corners.
 */
package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.dj.sevenRead.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolHelper2;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.QrCodeUtil;
import com.torbedor.iReader.tools.ImageUtil;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.BlurUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * A ConstraintLayout whose children are all created in initViews; it defines no XML layout, and
 * each child is wired to its siblings through resource ids.
 */
public class TxtPreviewView extends ConstraintLayout {
    private static final String TAG = "TxtPreviewView";
    /**
     * Bounds of the measured view, reused on each measure pass so that no new RectF is allocated.
     */
    private final RectF clipRect = new RectF();
    /**
     * Rounded outline rebuilt in onMeasure; it stays empty until the first measure, so
     * dispatchDraw clips everything away before then.
     */
    private final Path clipPath = new Path();
    private ImageView backgroundView;
    private CoverView bookCoverView;
    private TextView bookNameView;
    private TextView chapterNameView;

    //评分View
    private RatingBar2 ratingBar;
    /**
     * Views whose fields may stay null: chapterNameView, ratingBar, ideaSummaryView, avatarView
     * and nickView are assigned only for the types that create them in initViews.
     */
    private TextView contentView;
    private CoverView avatarView;
    private TextView nickView;
    private TextView dateView;
    private ImageView qrCodeView;
    private TextView bookAuthorView;
    private TextView ideaSummaryView;

    /**
     * The type fixes the view tree for the lifetime of this instance; the four known values are
     * book_txt, comment_book, comment_chapter and comment_idea.
     */
    public TxtPreviewView(@NonNull Context context, String type) {
        super(context);
        initViews(context, type);
    }

    /**
     * Fills the book_txt layout and relies on chapterNameView, which initViews creates only for
     * book_txt and comment_chapter.
     */
    private void bindExcerpt(Bundle data) {
        String cover = data.getString("bookCover");
        String name = data.getString("bookName");
        String bookAuthor = data.getString("bookAuthor");
        String chapName = data.getString("chapName");
        String content = data.getString("txt");
        // With no stored time, the card shows the current date.
        long date = data.getLong("time", System.currentTimeMillis());
        // The two-argument getString returns the share-APK URL when the key is missing or maps to
        // null.
        String qrCode = data.getString("qrcode", URL.getShareAPkUrl());
        // Starts the asynchronous cover load; the cover and blurred background arrive later
        // through the listener in loadCover.
        loadCover(cover);
        // An empty or missing book name shows a "book removed" message and hides the author line.
        if (TextUtils.isEmpty(name)) {
            bookNameView.setText("很抱歉，书籍已下架");
            bookAuthorView.setVisibility(GONE);
        } else {
            bookNameView.setText(name);
            bookAuthorView.setText(bookAuthor);
        }
        bookAuthorView.setText(bookAuthor);
        // Passing true indents the first paragraph as well as the later ones; see formatHtml.
        contentView.setText(formatHtml(true, content));
        chapterNameView.setText(chapName);
        dateView.setText("- 摘录于");
        // Appends the date after the label, formatted with the default locale and time zone; for
        // example, a time of 0 in a UTC zone gives "1970-01-01".
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
        // The QR bitmap is built synchronously on the calling thread.
        qrCodeView.setImageBitmap(createQrBitmap(qrCode));
    }

    /**
     * Fills the comment_book layout; ratingBar, avatarView and nickView exist only when initViews
     * ran with that type.
     */
    private void bindRatingComment(Bundle data) {
        String cover = data.getString("bookCover");
        String name = data.getString("bookName");
        String bookAuthor = data.getString("bookAuthor");
        // A missing rating shows five stars.
        int starLevel = data.getInt("rating", 5);
        String content = data.getString("txt");
        String ratingName = data.getString("txtAuthorNick");
        String ratingAvatar = data.getString("txtAuthorAvatar");
        long date = data.getLong("time", System.currentTimeMillis());
        String qrCode = data.getString("qrcode", URL.getShareAPkUrl());
        loadCover(cover);
        if (TextUtils.isEmpty(name)) {
            bookNameView.setText("很抱歉，书籍已下架");
            bookAuthorView.setVisibility(GONE);
        } else {
            bookNameView.setText(name);
            bookAuthorView.setText(bookAuthor);
        }
        // Comments are not first-line indented, unlike excerpts.
        contentView.setText(formatHtml(false, content));
        ratingBar.setRating(starLevel);
        // Util.setCover loads the commenter's avatar; the default head icon set in initViews stays
        // until it does.
        Util.setCover(avatarView, ratingAvatar);
        nickView.setText(ratingName);
        dateView.setText("发布于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
        qrCodeView.setImageBitmap(createQrBitmap(qrCode));
    }

    /**
     * Fills the comment_chapter layout, which has both the chapter-name row and the avatar and
     * nickname row.
     */
    private void bindChapterComment(Bundle data) {
        String cover = data.getString("bookCover");
        String name = data.getString("bookName");
        String bookAuthor = data.getString("bookAuthor");
        String chapName = data.getString("chapName");
        String content = data.getString("txt");
        String ratingName = data.getString("txtAuthorNick");
        String ratingAvatar = data.getString("txtAuthorAvatar");
        long date = data.getLong("time", System.currentTimeMillis());
        String qrCode = data.getString("qrcode", URL.getShareAPkUrl());
        loadCover(cover);
        if (TextUtils.isEmpty(name)) {
            bookNameView.setText("很抱歉，书籍已下架");
            bookAuthorView.setVisibility(GONE);
        } else {
            bookNameView.setText(name);
            bookAuthorView.setText(bookAuthor);
        }
        bookAuthorView.setText(bookAuthor);
        chapterNameView.setText(chapName);
        contentView.setText(formatHtml(false, content));
        Util.setCover(avatarView, ratingAvatar);
        nickView.setText(ratingName);
        dateView.setText("发布于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
        qrCodeView.setImageBitmap(createQrBitmap(qrCode));
    }

    /**
     * Fills the comment_idea layout; ideaOriginal goes into the two-line grey summary box above
     * the comment text.
     */
    private void bindIdeaComment(Bundle data) {
        String cover = data.getString("bookCover");
        String name = data.getString("bookName");
        String bookAuthor = data.getString("bookAuthor");
        String ideaOriginal = data.getString("ideaOriginal");
        String content = data.getString("txt");
        String ratingName = data.getString("txtAuthorNick");
        String ratingAvatar = data.getString("txtAuthorAvatar");
        long date = data.getLong("time", System.currentTimeMillis());
        String qrCode = data.getString("qrcode", URL.getShareAPkUrl());
        loadCover(cover);
        if (TextUtils.isEmpty(name)) {
            bookNameView.setText("很抱歉，书籍已下架");
            bookAuthorView.setVisibility(GONE);
        } else {
            bookNameView.setText(name);
            bookAuthorView.setText(bookAuthor);
        }
        bookAuthorView.setText(bookAuthor);
        ideaSummaryView.setText(ideaOriginal);
        contentView.setText(formatHtml(false, content));
        Util.setCover(avatarView, ratingAvatar);
        nickView.setText(ratingName);
        dateView.setText("发布于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(date)));
        qrCodeView.setImageBitmap(createQrBitmap(qrCode));
    }

    /**
     * Encodes the string as a 48dp square QR bitmap that matches the size of qrCodeView.
     */
    private Bitmap createQrBitmap(String qrCode) {
        // The cache path is built from the string's hashCode, so the same content always maps to
        // the same file name; level L is the lowest error correction, which gives the coarsest
        // modules at this size.
        int widthAndHeight = Util.dipToPixel2(48);
        return QrCodeUtil.createQrCode(qrCode, widthAndHeight, widthAndHeight, getContext().getResources().getColor(com.kwad.sdk.R.color.white), getContext()
                .getResources().getColor(com.torbedor.ui.R.color.item_h1_text_color), null, PATH.getCacheDir() + qrCode.hashCode() + "_dr",
                ErrorCorrectionLevel.L);
    }

    /**
     * Creates every child with its constraints; later blocks refer to ids from earlier blocks, and
     * the contentView, dateView and divider branches read fields that the optional blocks above
     * them set, so the order of the blocks matters.
     */
    private void initViews(Context context, String type) {
        // Dip sizes converted once to pixels; for example, small1 is the 0.67dp divider thickness
        // and small18 is the header height.
        int small1 = Util.dipToPixel2(0.67f);
        int small2 = Util.dipToPixel2(1);
        int small3 = Util.dipToPixel2(2);
        int small4 = Util.dipToPixel2(4);
        int small5 = Util.dipToPixel2(6);
        int small6 = Util.dipToPixel2(7);
        int small7 = Util.dipToPixel2(8);
        int small8 = Util.dipToPixel2(10);
        int small9 = Util.dipToPixel2(12);
        int small10 = Util.dipToPixel2(14);
        int small11 = Util.dipToPixel2(16);
        int small12 = Util.dipToPixel2(18);
        int small13 = Util.dipToPixel2(20);
        int small14 = Util.dipToPixel2(30);
        int small15 = Util.dipToPixel2(48);
        int small16 = Util.dipToPixel2(50);
        int small17 = Util.dipToPixel2(66.67f);
        int small18 = Util.dipToPixel2(98.67f);


        // 背景
        ImageView backgroundView = new ImageView(context);
        backgroundView.setId(R.id.custom_bg_image);
        backgroundView.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The header spans the full width at a fixed 98.67dp height, and the cover and titles are
        // centred inside it.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, small18);
        params.topToTop = LayoutParams.PARENT_ID;
        params.startToStart = LayoutParams.PARENT_ID;
        params.endToEnd = LayoutParams.PARENT_ID;
        addView(backgroundView, params);
        this.backgroundView = backgroundView;

        // 封面
        MultiShapeView bookCoverView = new MultiShapeView(context);
        bookCoverView.setId(R.id.book_cover_iv);
        bookCoverView.setCornerRadius(small4);
        bookCoverView.setDefaultImage(VolleyLoader.getInstance().get(context, R.drawable.cover_default_shelf));
        // The 50 by 66.67dp cover is constrained to both the top and bottom of the header, which
        // centres it vertically.
        params = new LayoutParams(small16, small17);
        params.topToTop = R.id.custom_bg_image;
        params.bottomToBottom = R.id.custom_bg_image;
        params.startToStart = R.id.custom_bg_image;
        params.leftMargin = small11;
        addView(bookCoverView, params);
        this.bookCoverView = bookCoverView;

        // 书名
        TextView bookNameView = new TextView(context);
        bookNameView.setId(R.id.book_name_tv);
        bookNameView.setMaxLines(1);
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        bookNameView.setTextColor(Color.WHITE);
        bookNameView.setIncludeFontPadding(false);
        bookNameView.getPaint().setFakeBoldText(true);
        // A zero width means the text fills from the cover's end to the header's end minus
        // margins, so long names ellipsize.
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.startToEnd = R.id.book_cover_iv;
        params.topToTop = R.id.custom_bg_image;
        params.bottomToTop = R.id.book_author_tv;
        params.endToEnd = R.id.custom_bg_image;
        params.leftMargin = small10;
        params.rightMargin = small13;
        // A packed chain between the name and the author keeps the two lines together and centred
        // in the header.
        params.verticalChainStyle = LayoutParams.CHAIN_PACKED;
        addView(bookNameView, params);
        this.bookNameView = bookNameView;

        // 作者
        TextView bookAuthorView = new TextView(context);
        bookAuthorView.setId(R.id.book_author_tv);
        bookAuthorView.setMaxLines(1);
        bookAuthorView.setEllipsize(TextUtils.TruncateAt.END);
        bookAuthorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bookAuthorView.setTextColor(0x99FFFFFF);
        bookAuthorView.setIncludeFontPadding(false);
        bookAuthorView.getPaint().setFakeBoldText(true);
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.startToStart = R.id.book_name_tv;
        params.bottomToBottom = R.id.custom_bg_image;
        params.topToBottom = R.id.book_name_tv;
        params.endToEnd = R.id.book_name_tv;
        // Anchored back to the name at both start and end, so the author column lines up with the
        // name column.
        params.topMargin = small6;
        addView(bookAuthorView, params);
        this.bookAuthorView = bookAuthorView;

        // Opening quote mark under the header; the optional rows and the content hang from its
        // bottom.
        ImageView prefixQuoteView = new ImageView(context);
        prefixQuoteView.setId(R.id.id_content_prefix);
        prefixQuoteView.setImageResource(R.drawable.ic_content_prefix);
        prefixQuoteView.setPadding(small11, small11, small11, small10);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.startToStart = LayoutParams.PARENT_ID;
        params.topToBottom = R.id.custom_bg_image;
        addView(prefixQuoteView, params);


        // Only the excerpt and chapter-comment types show a chapter name.
        if (("book_txt".equals(type)
             || "comment_chapter".equals(type))) {
            // 章节名
            TextView chapterNameView = new TextView(context);
            chapterNameView.setId(R.id.chapter_name);
            chapterNameView.setMaxLines(1);
            chapterNameView.setEllipsize(TextUtils.TruncateAt.END);
            chapterNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            chapterNameView.setTextColor(0xFF999999);
            chapterNameView.setIncludeFontPadding(false);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToBottom = R.id.id_content_prefix;
            params.bottomToTop = R.id.content_view;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.leftMargin = small11;
            params.rightMargin = small11;
            params.bottomMargin = small8;
            addView(chapterNameView, params);
            this.chapterNameView = chapterNameView;
        }

        // A display-only star row, since touch is turned off; it exists only for book comments.
        if ("comment_book".equals(type)) {
            RatingBar2 ratingBar = new RatingBar2(context);
            ratingBar.setId(R.id.id_rating);
            ratingBar.setStarSize(small10);
            ratingBar.setStarSpacing(small7);
            ratingBar.setTouchEnabled(false);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToBottom = R.id.id_content_prefix;
            params.bottomToTop = R.id.content_view;
            params.leftMargin = small11;
            params.rightMargin = small11;
            params.bottomMargin = small9;
            addView(ratingBar, params);
            this.ratingBar = ratingBar;
        }

        // Idea summary box capped at two lines on a light rounded background.
        if ("comment_idea".equals(type)) {
            TextView ideaSummaryView = new TextView(context);
            ideaSummaryView.setId(R.id.id_idea_summary);
            ideaSummaryView.setMaxLines(2);
            ideaSummaryView.setEllipsize(TextUtils.TruncateAt.END);
            ideaSummaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            ideaSummaryView.setTextColor(0xFF999999);
            ideaSummaryView.setLineSpacing(0, 1.2f);
            ideaSummaryView.setIncludeFontPadding(false);
            ideaSummaryView.setPadding(small8, small7, small8, small7);
            ideaSummaryView.setBackgroundDrawable(Util.getShapeRoundBg(0, Color.TRANSPARENT, small4, 0xFFF8F8F8));
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToBottom = R.id.id_content_prefix;
            params.bottomToTop = R.id.content_view;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.leftMargin = small11;
            params.rightMargin = small11;
            params.bottomMargin = small8;
            addView(ideaSummaryView, params);
            this.ideaSummaryView = ideaSummaryView;
        }

        // The main text, with at least three lines tall so that short quotes still leave room
        // between the quote marks.
        TextView contentView = new TextView(context);
        contentView.setId(R.id.content_view);
        contentView.setMinLines(3);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        contentView.setTextColor(0xFF333333);
        contentView.setLineSpacing(0, 1.2f);
        contentView.setIncludeFontPadding(false);
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.startToStart = LayoutParams.PARENT_ID;
        // These checks read the fields assigned above; the four type strings make at most one of
        // them non-null, and with none the text hangs directly below the opening quote.
        if (chapterNameView != null) {
            params.topToBottom = R.id.chapter_name;
        } else if (ratingBar != null) {
            params.topToBottom = R.id.id_rating;
        } else if (ideaSummaryView != null) {
            params.topToBottom = R.id.id_idea_summary;
        } else {
            params.topToBottom = R.id.id_content_prefix;
        }
        params.endToEnd = LayoutParams.PARENT_ID;
        // The bottom is tied to the closing quote, and the closing quote's top is tied back to
        // this view, forming a vertical pair.
        params.bottomToTop = R.id.id_content_suffix;
        params.leftMargin = small11;
        params.rightMargin = small11;
        addView(contentView, params);
        this.contentView = contentView;

        ImageView suffixQuoteView = new ImageView(context);
        suffixQuoteView.setId(R.id.id_content_suffix);
        // The closing quote reuses the opening drawable turned 180 degrees and is aligned to the
        // end.
        suffixQuoteView.setImageResource(R.drawable.ic_content_prefix);
        suffixQuoteView.setRotation(180);
        suffixQuoteView.setPadding(small11, small11, small11, small10);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topToBottom = R.id.content_view;
        params.endToEnd = LayoutParams.PARENT_ID;
        addView(suffixQuoteView, params);

        // All comment types add a 30dp avatar at the end edge, with a right-aligned nickname
        // beside it.
        if ("comment_book".equals(type)
            || "comment_chapter".equals(type)
            || "comment_idea".equals(type)) {
            // 头像
            MultiShapeView avatarView = new MultiShapeView(context);
            avatarView.setId(R.id.id_replenish_avatar);
            avatarView.setCornerRadius(small4);
            avatarView.setDefaultImage(VolleyLoader.getInstance().get(context, R.drawable.icon_user_head_default));
            params = new LayoutParams(small14, small14);
            params.topToBottom = R.id.id_content_suffix;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.bottomToTop = R.id.divider;
            params.rightMargin = small11;
            addView(avatarView, params);
            this.avatarView = avatarView;

            // 昵称
            TextView nickView = new TextView(context);
            nickView.setId(R.id.id_replenish_nick);
            nickView.setMaxLines(1);
            nickView.setEllipsize(TextUtils.TruncateAt.END);
            nickView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            nickView.setTextColor(0xFF333333);
            nickView.setIncludeFontPadding(false);
            nickView.setGravity(Gravity.END);
            // The nickname and the date form a packed chain that spans the avatar's height, with
            // the nickname above.
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToTop = R.id.id_replenish_avatar;
            params.bottomToTop = R.id.id_replenish_date;
            params.endToStart = R.id.id_replenish_avatar;
            params.leftMargin = small11;
            params.rightMargin = small7;
            params.verticalChainStyle = LayoutParams.CHAIN_PACKED;
            addView(nickView, params);
            this.nickView = nickView;
        }

        // 日期
        TextView dateView = new TextView(context);
        dateView.setId(R.id.id_replenish_date);
        dateView.setEllipsize(TextUtils.TruncateAt.END);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        dateView.setTextColor(0xFF999999);
        dateView.setIncludeFontPadding(false);
        dateView.setGravity(Gravity.END);
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.startToStart = LayoutParams.PARENT_ID;
        // Without an avatar, the date takes a full-width row of its own; otherwise it sits under
        // the nickname and shares its horizontal extent.
        if (avatarView == null) {
            params.topToBottom = R.id.id_content_suffix;
            params.bottomToTop = R.id.divider;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.leftMargin = small11;
            params.rightMargin = small11;
        } else {
            params.startToEnd = R.id.id_replenish_nick;
            params.topToBottom = R.id.id_replenish_nick;
            params.bottomToBottom = R.id.id_replenish_avatar;
            params.endToEnd = R.id.id_replenish_nick;
            params.topMargin = small3;
        }
        addView(dateView, params);
        this.dateView = dateView;

        // 分割线
        DividerView dividerView = new DividerView(context);
        dividerView.setId(R.id.divider);
        dividerView.setLineColor(0xFF999999);
        dividerView.setLineHeight(small1);
        dividerView.setDashWidth(small3);
        dividerView.setDashGap(small3);
        params = new LayoutParams(0, small1);
        params.startToStart = LayoutParams.PARENT_ID;
        // The divider follows whichever block is lowest: the avatar row or the date row.
        params.topToBottom = avatarView != null ? R.id.id_replenish_avatar : R.id.id_replenish_date;
        params.bottomToTop = R.id.id_iv_qr_code;
        params.endToEnd = LayoutParams.PARENT_ID;
        params.leftMargin = small11;
        params.topMargin = small11;
        params.rightMargin = small11;
        addView(dividerView, params);

        // 二维码
        ImageView qrCodeView = new ImageView(context);
        qrCodeView.setId(R.id.id_iv_qr_code);
        // A 48dp QR code pinned to the bottom-end corner; its bottom-to-parent constraint sets the
        // card's overall height.
        params = new LayoutParams(small15, small15);
        params.topToBottom = R.id.divider;
        params.endToEnd = LayoutParams.PARENT_ID;
        params.bottomToBottom = LayoutParams.PARENT_ID;
        params.setMargins(0, small11, small11, small11);
        addView(qrCodeView, params);
        this.qrCodeView = qrCodeView;

        // 应用图标
        ImageView logoView = new ImageView(context);
        logoView.setId(R.id.id_share_logo);
        logoView.setImageResource(R.mipmap.icon);
        // The logo and the description form a packed chain aligned to the QR code's top, on the
        // left of the footer.
        params = new LayoutParams(small12, small12);
        params.startToStart = LayoutParams.PARENT_ID;
        params.topToTop = R.id.id_iv_qr_code;
        params.bottomToTop = R.id.id_share_desc;
        params.leftMargin = small11;
        params.verticalChainStyle = LayoutParams.CHAIN_PACKED;
        addView(logoView, params);

        // 应用名称
        TextView readView = new TextView(context);
        readView.setEllipsize(TextUtils.TruncateAt.END);
        readView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        readView.setTextColor(0xFF333333);
        readView.setIncludeFontPadding(false);
        readView.getPaint().setFakeBoldText(true);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.startToEnd = R.id.id_share_logo;
        params.topToTop = R.id.id_share_logo;
        params.bottomToBottom = R.id.id_share_logo;
        params.leftMargin = small5;
        addView(readView, params);
        readView.setText(com.qq.e.R.string.app_name);

        // 分享的描述
        TextView descView = new TextView(context);
        descView.setId(R.id.id_share_desc);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        descView.setTextColor(0xFF333333);
        descView.setIncludeFontPadding(false);
        descView.getPaint().setFakeBoldText(true);
        // The description stretches from the logo's start to the QR code's start and is
        // bottom-aligned with the QR code.
        params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.startToStart = R.id.id_share_logo;
        params.topToBottom = R.id.id_share_logo;
        params.bottomToBottom = R.id.id_iv_qr_code;
        params.endToStart = R.id.id_iv_qr_code;
        params.rightMargin = small11;
        params.topMargin = small4;
        addView(descView, params);
        descView.setText(getResources().getString(R.string.share_summary));
    }

    /**
     * Asks for the cover as an RGB_565 bitmap; on failure it only logs in debug builds, leaving
     * the default cover and the grey header background.
     */
    private void loadCover(String url) {
        PluginRely.loadImage(url, new ZyImageLoaderListener() {
            @Override
            public void onError(Exception exception, String url, Drawable drawable) {
                if (PluginRely.isDebuggable()) {
                    LOG.I(TAG, "截图分享加载图片失败:" + url + ",exception: " + (exception != null ? exception.getMessage() : ""));
                }
            }

            @Override
            public void onResponse(final Bitmap bitmap, String url, boolean isUserCache) {
                // A bitmap that was recycled before delivery is skipped, because drawing it would
                // fail.
                if (ImageUtil.isRecycled(bitmap)) {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(TAG, "截图分享加载图片成功，但是已经被回收");
                    }
                    return;
                }
                if (PluginRely.isDebuggable()) {
                    LOG.I(TAG, "截图分享加载图片成功，显示到控件上");
                }
                // Each delivered bitmap sets the cover and then starts a background blur from the
                // same bitmap.
                bookCoverView.setCoverBitmap(bitmap);
                applyBlurBackground(bitmap);
            }
        }, 0, 0, Bitmap.Config.RGB_565);
    }

    /**
     * Blurring runs off the main thread; the result is handed back through
     * PluginRely.runOnUiThread, because views may only be changed on the UI thread.
     */
    private void applyBlurBackground(Bitmap source) {
        ThreadPoolHelper2.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The same source bitmap is read here on the pool thread while the cover view also
                // holds it.
                Bitmap bitmap = BlurUtil.blur(source, 30, 40, 5);
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backgroundView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }


    /**
     * Converts plain text with line breaks into styled text for the TextViews, indenting each
     * paragraph and capping the length at 1000 characters.
     */
    public static Spanned formatHtml(boolean replaceFirstLine, String text) {
        if (text != null) {
            // Each run of one or more newlines becomes one newline plus four tabs; with
            // replaceFirstLine a newline is prepended so that the first paragraph is indented too.
            // For example, "a\n\nb" with true becomes "\n\t\t\t\ta\n\t\t\t\tb" before the next
            // step.
            text = Pattern.compile("((\n)+)").matcher((replaceFirstLine ? "\n" : "") + text).replaceAll("\n\t\t\t\t");
            // Drops the newline added above, so the text starts with the four tabs; a leading
            // newline in the input merges into the same run and is dropped with it.
            if (replaceFirstLine) {
                text = text.substring(1);
            }
        } else {
            text = "";
        }
        // The cap applies after the tabs are inserted, so the tabs count toward the 1000
        // characters, and an ellipsis is added when the text is cut.
        if (text.length() > 1000) {
            text = text.substring(0, 1000) + "…";
        }
        // Null input has become "" by this point, so the parser always receives a string.
        return (Spanned) ZyEditorHelper.fromHtml(text);
    }


    /**
     * Clears the canvas to transparent, then clips to the rounded path and fills it white, so
     * children draw on a white card with transparent corners when the view is rendered into a
     * bitmap.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The clip is set before super.dispatchDraw, so children are cut to the same rounded
        // corners.
        canvas.clipPath(clipPath);
        canvas.drawColor(Color.WHITE);
        super.dispatchDraw(canvas);
    }


    /**
     * Dispatches on the same type strings that initViews uses; an unknown id binds nothing, and a
     * different known id than the one given to the constructor reaches views that were never
     * created.
     */
    public void bind(@NonNull String id, Bundle bundle) {
        switch (id) {
            case "book_txt":
                bindExcerpt(bundle);
                break;
            case "comment_book":
                bindRatingComment(bundle);
                break;
            case "comment_chapter":
                bindChapterComment(bundle);
                break;
            case "comment_idea":
                bindIdeaComment(bundle);
        }
    }

    /**
     * The rounded outline is rebuilt from the measured size on every measure pass, so it follows
     * any size change before the next draw.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        clipRect.set(0, 0, width, height);
        clipPath.reset();
        // The corner radius is 12dp on both axes, and the rectangle starts at the view's own
        // origin.
        clipPath.addRoundRect(clipRect, Util.dipToPixel2(12), Util.dipToPixel2(12), Path.Direction.CW);
    }
}
