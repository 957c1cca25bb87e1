/*
 * Builds a book-detail "热评" card in code: a header row holding the title and a "更多书评" link, then
 * one user comment with avatar, name, optional author tag, a two-line body, a five-star rating and
 * a time. The constructor creates every child, positions them with a ConstraintSet and applies the
 * current night-mode colours. bindData fills the children from a CardCircleBean, installs both
 * click handlers and rebuilds the stars. The vote is kept as the rating row's tag, so
 * applyNightMode can later re-tint the stars through updateStarImages without the bean.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dj.sevenRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.AdStatistics;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.bean.CardCircleBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.CircleImageView;
import com.torbedor.iReader.ui.view.AspectRatioShapeView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import org.json.JSONObject;

/**
 * 阅读页详情-用户书评模块
 */
public class ReadPageDetailCommentView extends ConstraintLayout {

    private TextView    titleView;
    private TextView    moreCommentView;
    /**
     * Invisible view sized purely by constraints, spanning the full width from the avatar's top to
     * the time's bottom, so one tap target covers the whole comment.
     */
    private View        clickAreaView;
    private ImageView   avatarView;
    private TextView    userNameView;
    private AspectRatioShapeView authorTagView;
    private TextView    commentContentView;
    private LinearLayout ratingLayout;
    private TextView    timeView;

    public ReadPageDetailCommentView(@NonNull Context context) {
        this(context, null);
    }

    public ReadPageDetailCommentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors funnel here. initViews runs once, after super, so every child
     * exists before bindData or applyNightMode can be called.
     */
    public ReadPageDetailCommentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 创建单个星星 ImageView
     */
    private View createStarView(boolean checked, boolean hasMarginRight) {
        // Builds one star. checked picks the filled drawable, and the size is fixed at 9.83 x 9.44
        // dp.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        // Night mode is read once, when the star is built. Later theme switches re-tint the
        // existing stars through updateStarImages instead of rebuilding them.
        boolean isNight = PluginRely.getEnableNight();
        if (isNight) {
            imageView.setImageResource(checked ? 
                R.drawable.ic_page_detail_star_checked_night : 
                R.drawable.ic_page_detail_star_unchecked_night);
        } else {
            imageView.setImageResource(checked ? 
                R.drawable.ic_page_detail_star_checked : 
                R.drawable.ic_page_detail_star_unchecked);
        }
        
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                Util.dipToPixel2(9.83f),
                Util.dipToPixel2(9.44f)
        );
        // bindData passes true for the first four stars only, so the row ends flush with the fifth
        // star and the time's 9.09 dp start margin is measured from it.
        lp.rightMargin = hasMarginRight ? Util.dipToPixel2(6.17f) : 0;
        imageView.setLayoutParams(lp);
        return imageView;
    }
    
    /**
     * Sends a click_Item event with fixed page, position and block values plus the book id and
     * button label. JSON errors are swallowed, so a failed report never interrupts the click that
     * triggered it.
     */
    private void reportClick(String buttonName, String bookId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "书籍首页");
            jsonObject.put("content", "书籍首页");
            jsonObject.put("position", "书籍首页");
            jsonObject.put("block", "页面");
            jsonObject.put("item_id", bookId);
            jsonObject.put("button", buttonName);
            AdStatistics.track("click_Item", jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Each child gets a resource id before addView, because the ConstraintSet below connects views
     * only by id. clone(this) captures the children present at that moment, so all addView calls
     * must come first.
     */
    private void initViews() {
        TextView titleTv = new TextView(getContext());
        titleTv.setId(R.id.id_title);
        titleTv.getPaint().setFakeBoldText(true);
        titleTv.setIncludeFontPadding(false);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTv.setSingleLine(true);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setText("热评");
        titleTv.setTextColor(0xFF333333);
        titleTv.setGravity(Gravity.CENTER);
        addView(titleTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = titleTv;

        TextView moreView = new TextView(getContext());
        moreView.setId(R.id.tv_more_layout);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        moreView.setText("更多书评");
        moreView.setIncludeFontPadding(false);
        moreView.setTextColor(0x80333333);
        addView(moreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The text colour and arrow set here are overwritten by applyNightMode at the end of
        // initViews.
        moreView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, PluginRely.getDrawable(R.drawable.icon_page_detail_more), null);
        moreCommentView = moreView;
        
        View clickArea = new View(getContext());
        clickArea.setId(R.id.id_click_area);
        // In ConstraintLayout, zero width and height mean match-constraint, so this area's size
        // comes entirely from the four connections near the end of this method.
        addView(clickArea, new LayoutParams(0, 0));
        clickAreaView = clickArea;

        ImageView avatarImageView = new CircleImageView(getContext());
        avatarImageView.setId(R.id.id_avatar);
        addView(avatarImageView, new LayoutParams(Util.dipToPixel2(16), Util.dipToPixel2(16)));
        avatarView = avatarImageView;

        TextView nameTextView = new TextView(getContext());
        nameTextView.setId(R.id.id_user_name);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        nameTextView.setText("");
        nameTextView.setTextColor(0x80333333);
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine();
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        userNameView = nameTextView;
        
        AspectRatioShapeView authorTag = new AspectRatioShapeView(getContext());
        authorTag.setId(R.id.id_author_tag);
        // Starts GONE. bindData makes it VISIBLE only when the bound card is an author's comment.
        authorTag.setAspectRatio(44f / 18f);
        authorTag.setImage(VolleyLoader.getInstance().get(getContext(), R.drawable.icon_author));
        authorTag.setVisibility(View.GONE);
        addView(authorTag, LayoutParams.WRAP_CONTENT, Util.dipToPixel2(12f));
        authorTagView = authorTag;
        
        TextView contentTextView = new TextView(getContext());
        contentTextView.setId(R.id.comment_content_tv);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentTextView.setTextColor(0xBF333333);
        contentTextView.setMaxLines(2);
        contentTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        commentContentView = contentTextView;

        LinearLayout ratingLayoutView = new LinearLayout(getContext());
        ratingLayoutView.setId(R.id.id_rating);
        ratingLayoutView.setOrientation(LinearLayout.HORIZONTAL);
        addView(ratingLayoutView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ratingLayout = ratingLayoutView;

        TextView timeTextView = new TextView(getContext());
        timeTextView.setId(R.id.id_time);
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        timeTextView.setText("");
        timeTextView.setTextColor(0x80333333);
        timeTextView.setMaxLines(1);
        timeTextView.setSingleLine();
        timeTextView.setIncludeFontPadding(false);
        timeTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(timeTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeView = timeTextView;


        // Cloning copies the current layout params of the children already added, and the
        // connections below are then layered on top of them.
        ConstraintSet set = new ConstraintSet();
        set.clone(this);
        //title 起始边和父布局起始边对齐
        set.connect(R.id.id_title,
                ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START);
        
        //title top和父布局top对齐
        set.connect(R.id.id_title, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP);
        
        //查看更多书评结束边和父布局结束边对齐
        set.connect(R.id.tv_more_layout,
                ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END);
        //查看更多书评top和title对齐
        set.connect(R.id.tv_more_layout,
                ConstraintSet.TOP, R.id.id_title,
                ConstraintSet.TOP);
        
        //头像起始边和父布局起始边对齐
        set.connect(R.id.id_avatar,
                ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START);
        
        //头像top和title bottom
        set.connect(R.id.id_avatar,
                ConstraintSet.TOP,  R.id.id_title,
                ConstraintSet.BOTTOM, Util.dipToPixel2(14));
        
        
        // name top和头像top对齐
        set.connect(R.id.id_user_name,
                ConstraintSet.TOP, R.id.id_avatar,
                ConstraintSet.TOP);
        // name bottom和头像bottom对齐
        set.connect(R.id.id_user_name,
                ConstraintSet.BOTTOM, R.id.id_avatar,
                ConstraintSet.BOTTOM);
        
        // name 起始边和头像结束边对齐
        set.connect(R.id.id_user_name,
                ConstraintSet.START, R.id.id_avatar,
                ConstraintSet.END, Util.dipToPixel2(8));
        // name 结束边和作者标签起始边对齐
        set.connect(R.id.id_user_name,
                ConstraintSet.END, R.id.id_author_tag,
                ConstraintSet.START);
        // The name's end is tied to the tag's start and the tag's start to the name's end, which
        // forms a horizontal chain. Packed style with constrained width keeps the two side by side
        // and lets a long name ellipsize instead of pushing the tag past its 5 dp end margin. With
        // a short name, the tag sits 5 dp after it.
        set.setHorizontalChainStyle(R.id.id_user_name,ConstraintSet.CHAIN_PACKED);
        //name 宽度不超出约束
        set.constrainedWidth(R.id.id_user_name,true);
        // Bias 0 pins the packed name-and-tag chain to the avatar side instead of centring it in
        // the space up to the parent's end.
        set.setHorizontalBias(R.id.id_user_name,0);

        // 作者标签top和头像top对齐
        set.connect(R.id.id_author_tag,
                ConstraintSet.TOP, R.id.id_avatar,
                ConstraintSet.TOP);
        // 作者标签bottom和头像bottom对齐
        set.connect(R.id.id_author_tag,
                ConstraintSet.BOTTOM, R.id.id_avatar,
                ConstraintSet.BOTTOM);
        // 作者标签起始边和name结束边对齐
        set.connect(R.id.id_author_tag,
                ConstraintSet.START, R.id.id_user_name,
                ConstraintSet.END, Util.dipToPixel2(5));
        // 作者标签结束边和父布局结束边对齐
        set.connect(R.id.id_author_tag,
                ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END, Util.dipToPixel2(5));
        // 内容起始边和父布局起始边对齐
        set.connect(R.id.comment_content_tv,
                ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START);

        // 内容top和头像bottom
        int padding6 = Util.dipToPixel2(8);
        // padding6 holds 8 dp, so the body starts 8 dp below the avatar.
        set.connect(R.id.comment_content_tv,
                ConstraintSet.TOP, R.id.id_avatar,
                ConstraintSet.BOTTOM, padding6);

        // padding9 holds 6 dp, the gap between the body's bottom and the time. The rating row is
        // tied to the time's top and bottom, so the stars are centred on the time's line.
        int padding9 = Util.dipToPixel2(6);
        // 时间起始边和评分结束边对齐
        set.connect(R.id.id_time,
                ConstraintSet.START, R.id.id_rating,
                ConstraintSet.END, Util.dipToPixel2(9.09f));
        //时间top和内容bottom
        set.connect(R.id.id_time,
                ConstraintSet.TOP, R.id.comment_content_tv,
                ConstraintSet.BOTTOM, padding9);
        
        //评分起始边和父布局对齐
        set.connect(R.id.id_rating,
                ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START);

        //评分bottom和时间bottom
        set.connect(R.id.id_rating,
                ConstraintSet.BOTTOM, R.id.id_time,
                ConstraintSet.BOTTOM);
       //评分top和时间top
        set.connect(R.id.id_rating,
                ConstraintSet.TOP, R.id.id_time,
                ConstraintSet.TOP);

        // The click area was added before the avatar and the text views, so it lies beneath them
        // in drawing order.
        set.connect(R.id.id_click_area, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        set.connect(R.id.id_click_area, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        set.connect(R.id.id_click_area, ConstraintSet.TOP, R.id.id_avatar, ConstraintSet.TOP);
        set.connect(R.id.id_click_area, ConstraintSet.BOTTOM, R.id.id_time, ConstraintSet.BOTTOM);

        // applyTo writes the constraints into the children's layout params. The applyNightMode
        // call then sets colours for the current theme; its star update returns early because no
        // vote tag exists yet.
        set.applyTo(this);
        applyNightMode(PluginRely.getEnableNight());
    }

    /**
     * 更新星星图片（用于主题切换时调用）
     */
    private void updateStarImages(boolean isNight) {
        // Re-tints the existing star views in place. It does nothing when the rating row is
        // missing or not VISIBLE (for example after setChildrenHidden made it GONE), or before
        // bindData has stored a Float tag.
        if (ratingLayout == null) {
            return;
        }
        int visibility = ratingLayout.getVisibility();
        if (visibility != View.VISIBLE) {
            return;
        }
        // 从 ratingLayout 的 tag 中获取 vote 值
        Object tag = ratingLayout.getTag();
        if (tag == null || !(tag instanceof Float)) {
            return;
        }
        float vote = (Float) tag;
        for (int i = 0; i < ratingLayout.getChildCount(); i++) {
            View child = ratingLayout.getChildAt(i);
            if (child instanceof ImageView) {
                // Uses the same rule as bindData: with vote 3.5, stars 0 to 3 are checked because
                // 3.5 > 3, and star 4 is not.
                boolean isChecked = vote > i;
                if (isNight) {
                    ((ImageView) child).setImageResource(isChecked ?
                            R.drawable.ic_page_detail_star_checked_night :
                            R.drawable.ic_page_detail_star_unchecked_night);
                } else {
                    ((ImageView) child).setImageResource(isChecked ?
                            R.drawable.ic_page_detail_star_checked :
                            R.drawable.ic_page_detail_star_unchecked);
                }
            }
        }
    }

    /**
     * A null card is ignored and the previous content stays. Each call replaces both click
     * listeners, which capture this card, so taps always act on the last card bound.
     */
    public void bindData(CardCircleBean card) {
        if (card == null) {
            return;
        }
        userNameView.setText(card.nick);
        boolean isAuthor = card.isAuthor;
        if (isAuthor) {
            authorTagView.setVisibility(View.VISIBLE);
        } else {
            authorTagView.setVisibility(View.GONE);
        }
        
        // The comment body is parsed as HTML into styled text, and the TextView shows at most two
        // lines of it.
        CharSequence spannableString = ZyEditorHelper.fromHtml(card.content);
        commentContentView.setText(spannableString);
        timeView.setText(card.ts);

        PluginRely.loadImage(avatarView, card.avatar, 0, 0, Bitmap.Config.ARGB_8888);
        
        moreCommentView.setOnClickListener(new OnClickListener() {
             @Override
             @SensorsDataInstrumented
             public void onClick(View view) {
                 // card is already non-null here, so this check mainly guards circleInfo, whose
                 // url is the destination. trackViewOnClick runs on every return path, so each tap
                 // is recorded exactly once.
                 if (card == null || card.circleInfo == null) {
                     SensorsDataAutoTrackHelper.trackViewOnClick(view);
                     return;
                 }
                 reportClick("更多书评", card.bookId);
                 Activity curActivity = PluginRely.getCurrActivity();
                 // Navigation happens only while the current activity is alive. Otherwise the tap
                 // is still reported but nothing opens.
                 if (curActivity != null && !curActivity.isFinishing() && !curActivity.isDestroyed()) {
                     PluginRely.startActivityOrFragmentForResult( curActivity, card.circleInfo.url, null, -1, true);
                 }
                 SensorsDataAutoTrackHelper.trackViewOnClick(view);
             }
        });
        
        clickAreaView.setOnClickListener(new OnClickListener() {
             @Override
             @SensorsDataInstrumented
             public void onClick(View view) {
                 if (card == null) {
                     SensorsDataAutoTrackHelper.trackViewOnClick(view);
                     return;
                 }

                 // The comment area opens card.url, while the "more" link opens circleInfo.url.
                 reportClick("书评", card.bookId);
                 Activity curActivity = PluginRely.getCurrActivity();
                 if (curActivity != null && !curActivity.isFinishing() && !curActivity.isDestroyed()) {
                    PluginRely.startActivityOrFragmentForResult(curActivity, card.url, null, -1, true);
                 }
                 SensorsDataAutoTrackHelper.trackViewOnClick(view);
             }
        });
        
        // Stars are rebuilt on every bind. Clearing first keeps the row at exactly five stars
        // after repeated binds.
        ratingLayout.removeAllViews();
        // 保存 vote 值到 tag 中，用于主题切换时更新星星
        ratingLayout.setTag(card.vote);
        for (int i = 0 ; i < 5 ; i++) {
            // Star i is filled when vote > i: vote 4 fills stars 0 to 3 and leaves the fifth
            // empty, and vote 0 leaves all five empty.
            boolean isChecked = card.vote > i;
            boolean hasMarginRight = i < 4; // 最后一个星星不需要右边距
            View starView = createStarView(isChecked, hasMarginRight);
            ratingLayout.addView(starView);
        }
    }

    /**
     * The title and the "more" link toggle between INVISIBLE (keeping their space) and VISIBLE.
     * Every other child becomes GONE for either argument, so passing false shows only the header
     * row.
     */
    public void setChildrenHidden(boolean hide) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child == titleView || child == moreCommentView) {
                child.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
            } else {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Night mode dims the avatar and author tag to 55% alpha and moves text from 0x333333 to
     * 0x8d8d8d, keeping the same per-view alpha bytes (ff, 80, bf). It also swaps the arrow
     * drawable, then re-tints the stars last.
     */
    public void applyNightMode(boolean isNightMode) {
        if (isNightMode) {
            avatarView.setAlpha(0.55f);
            authorTagView.setAlpha(0.55f);
            
            titleView.setTextColor(0xff8d8d8d);
            moreCommentView.setTextColor(0x808d8d8d);
            Drawable drawableRight = PluginRely.getDrawable(R.drawable.icon_page_detail_more_night);
            moreCommentView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null);
            userNameView.setTextColor(0x808d8d8d);
            commentContentView.setTextColor(0xbf8d8d8d);
            timeView.setTextColor(0x808d8d8d);
        } else {
            avatarView.setAlpha(1.0f);
            authorTagView.setAlpha(1.0f);

            titleView.setTextColor(0xff333333);
            moreCommentView.setTextColor(0x80333333);
            Drawable drawableRight = PluginRely.getDrawable(R.drawable.icon_page_detail_more);
            moreCommentView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawableRight, null);
            userNameView.setTextColor(0x80333333);
            commentContentView.setTextColor(0xbf333333);
            timeView.setTextColor(0x80333333);
        }
        updateStarImages(isNightMode);
    }
}
