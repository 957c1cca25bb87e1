/*
 * Shows the listening player screen for one book: a header card and a centered play/pause text,
 * both built in code. Each resume does a full bind and registers refresh as TtsPlayer's change
 * listener, and onPause removes it, so player changes only redraw the page while it is in front.
 * buildVoicePlay takes the chapter and cover from the player's current play info, but only when
 * that info belongs to the intent's book. It takes the name and shelf state from DBAdapter and the
 * timer and time left from TtsFreeDurationManager. Header clicks lead to the unlock entries, to
 * adding the book to the shelf, or to closing the page.
 */
package com.torbedor.iReader.read.TtsNew.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.ad.video.AdVideoManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerHeaderLayoutNew;
import com.torbedor.iReader.read.TtsNew.utils.TtsBeanFactory;
import com.torbedor.iReader.tools.Util;

import control.TtsFreeDurationManager;

/**
 * The TTS player page (plugin://pluginwebdiff_tts/TTSPlayerFragment, extras bookId and
 * chapterIndex): the header card with the book, its chapter, its cover and the free listening time,
 * and the play/pause button of TtsPlayer.
 */
public class TTSPlayerActivity extends Activity {

    private PlayerHeaderLayoutNew header;
    private TextView playButton;
    /**
     * The key of the last full bind, made of chapter name, play state, shelf flag and timer flag;
     * null forces the next refresh to bind fully.
     */
    private String boundState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this page as the current activity, so code that reads APP.getCurrActivity,
        // such as FloatingManager's attach and showBook, acts on this page.
        APP.setCurrActivity(this);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundResource(R.drawable.g6b_tts_player_bg);
        header = new PlayerHeaderLayoutNew(this);
        header.setId(R.id.tts_player_header);
        root.addView(header);
        playButton = new TextView(this);
        playButton.setTextColor(0xFFFFFFFF);
        playButton.setTextSize(18);
        // The toggle reads the player's live state, not the button label, so it stays right even
        // if the label is stale.
        playButton.setOnClickListener(v -> {
            if (TtsPlayer.isPlaying()) {
                TtsPlayer.pause();
            } else {
                TtsPlayer.resume();
            }
        });
        root.addView(playButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // onHeaderClick tells the header's views apart by identity, so one listener serves every
        // unlock, shelf and title view.
        header.setOnUnlockClickListener(this::onHeaderClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the key makes the first refresh after each resume a full bind, even if nothing
        // in the key changed while the page was away.
        boundState = null;
        refresh();
        // Set after the first refresh and cleared in onPause, so the player never calls refresh on
        // a page that is not showing.
        TtsPlayer.setOnChangeListener(this::refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TtsPlayer.setOnChangeListener(null);
    }

    /** A full bind when the chapter, the play state or the shelf changed; else only the time left. */
    private void refresh() {
        TTSPlayPage.VoicePlay play = buildVoicePlay();
        // For example chapter "Ch 1", playing, not on the shelf, timer shown gives "Ch
        // 1truefalsetrue"; a change in any of the four makes a new key.
        String state = play.chapterName + TtsPlayer.isPlaying() + play.isInBookShelf + play.isShowTimer;
        if (state.equals(boundState)) {
            // Same key: only the time-left text changes, so a ticking countdown does not rebind
            // the whole card.
            header.updateRemainText(TtsBeanFactory.formatRemainTime(play.remainFreeTime).toString());
            return;
        }
        boundState = state;
        header.bindVoicePlay(play);
        // The label follows the same isPlaying value that went into the key.
        playButton.setText(TtsPlayer.isPlaying() ? "暂停" : "播放");
    }

    /**
     * Returns the player's bean only when it is a TTSSaveBean for this bookId; while another book
     * plays, or nothing plays, it returns null.
     */
    private TTSSaveBean playingBean(int bookId) {
        TtsPlayer.PlayInfo info = TtsPlayer.getCurrentPlayInfo();
        if (info != null && info.bookInfo instanceof TTSSaveBean && ((TTSSaveBean) info.bookInfo).bookId == bookId) {
            return (TTSSaveBean) info.bookInfo;
        }
        return null;
    }

    TTSPlayPage.VoicePlay buildVoicePlay() {
        // The intent's bookId wins; without it the page falls back to whatever book the player
        // has.
        int bookId = getIntent().getIntExtra("bookId", TtsPlayer.getBookId());
        TTSPlayPage.VoicePlay play = new TTSPlayPage.VoicePlay();
        TTSSaveBean bean = playingBean(bookId);
        if (bean != null) {
            play.chapterName = bean.chapterName;
            // The cover is decoded only while the view has no image, so later refreshes skip
            // reading the file again.
            if (header.getCoverView().getDrawable() == null) {
                showCover(bean.coverPath);
            }
        }
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        // The shelf record's name comes first, then the playing bean's name, then an empty name.
        play.bookName = book == null ? (bean == null ? "" : bean.bookName) : book.mName;
        play.isInBookShelf = book != null;
        // Privileged users listen without limit: no timer and no unlock entries.
        play.isShowTimer = !TtsFreeDurationManager.getInstance().isPrivilegedUser(false);
        // What the player may still spend: the total, or what is left of the first grant.
        play.remainFreeTime = Math.max(TtsFreeDurationManager.getInstance().getListenRemain(),
                TtsFreeDurationManager.getInstance().getListenAccumulated());
        return play;
    }

    /** The book's kept cover, else the default one. */
    private void showCover(String coverPath) {
        // isFile is false for a missing path or a directory, and those cases fall back to the
        // default cover.
        if (coverPath != null && new java.io.File(coverPath).isFile()) {
            header.getCoverView().setImageBitmap(BitmapFactory.decodeFile(coverPath));
        } else {
            header.getCoverView().setImageResource(R.drawable.cover_default);
        }
    }

    private void onHeaderClick(View v) {
        if (v == header.getVipUnlockText()) {
            TtsFreeDurationManager.getInstance().openPrivilegePage(0, false, -1, new Bundle());
        } else if (v == header.getVideoUnlockText()) {
            watchVideoForTime();
        } else if (v == header.getAddShelfView()) {
            addToShelf();
        } else if (v == header.getCoverView()
                || v == header.getTitleView() || v == header.getSubtitleView()) {
            // Tapping the cover, title or subtitle closes the player page.
            finish();
        }
    }

    /** The book being listened to goes on the shelf (once); the button then reads 已加书架. */
    private void addToShelf() {
        // Uses the same book choice as buildVoicePlay, so only the book being heard for this page
        // can be added.
        TTSSaveBean bean = playingBean(getIntent().getIntExtra("bookId", TtsPlayer.getBookId()));
        // Returns early when nothing of this book plays or the id is already in the database, so a
        // book is inserted at most once.
        if (bean == null || DBAdapter.getInstance().queryBookID(bean.bookId) != null) {
            return;
        }
        BookItem item = new BookItem();
        item.mBookID = bean.bookId;
        item.mName = bean.bookName;
        item.mFile = bean.bookPath;
        item.mReadPosition = bean.readPosition;
        item.mCurChapIndex = bean.chapIndex;
        DBAdapter.getInstance().insertBook(item);
        APP.showToast(R.string.toast_add_bookshelf_success);
        // The new row makes isInBookShelf true, so the key changes and the card does a full bind.
        refresh();
    }

    /** A rewarded video adds the tactic's minutes of listening time. */
    private void watchVideoForTime() {
        AdVideoManager.showRewardVideo("VIDEOTINGFREE", "VIDEO_LISTEN_UNLOCK", "VIDEOTINGFREE", 100, (reply, objects) -> {
            Bundle tactic = AdVideoManager.getBundle();
            // Time is granted only when the reply is valid, it reports a reward and the tactic
            // bundle is present; otherwise the callback does nothing.
            if (AdVideoManager.isValidReply(reply) && reply.getBoolean("reward_video_result") && tactic != null) {
                // Keeps the time of this reward, taken from server time or else phone time, under
                // the key shown.
                SPHelperTemp.getInstance().setLong("key_latest_watch_video_get_tts_duration_time", Util.getServerTimeOrPhoneTime());
                TtsFreeDurationManager.getInstance().updateListenTimeOnUi(true, tactic.getInt("param_tts_video_single_convert_duration"));
            }
        });
    }
}
