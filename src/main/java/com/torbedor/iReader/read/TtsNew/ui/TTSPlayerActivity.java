package com.torbedor.iReader.read.TtsNew.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.dj.sevenRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TtsPlayer;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.ui.view.PlayerHeaderLayoutNew;

import control.TtsFreeDurationManager;

/**
 * The TTS player page (plugin://pluginwebdiff_tts/TTSPlayerFragment, extras bookId and
 * chapterIndex): the header card with the book, its chapter and the free listening time.
 */
public class TTSPlayerActivity extends Activity {

    private PlayerHeaderLayoutNew header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP.setCurrActivity(this);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundResource(R.drawable.g6b_tts_player_bg);
        header = new PlayerHeaderLayoutNew(this);
        header.setId(R.id.tts_player_header);
        root.addView(header);
        setContentView(root);
        header.setOnUnlockClickListener(this::onHeaderClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        header.bindVoicePlay(buildVoicePlay());
    }

    TTSPlayPage.VoicePlay buildVoicePlay() {
        int bookId = getIntent().getIntExtra("bookId", TtsPlayer.getBookId());
        TTSPlayPage.VoicePlay play = new TTSPlayPage.VoicePlay();
        TtsPlayer.PlayInfo info = TtsPlayer.getCurrentPlayInfo();
        if (info != null && info.bookInfo instanceof TTSSaveBean && ((TTSSaveBean) info.bookInfo).bookId == bookId) {
            play.chapterName = ((TTSSaveBean) info.bookInfo).chapterName;
        }
        BookItem book = DBAdapter.getInstance().queryBookID(bookId);
        play.bookName = book == null ? "" : book.mName;
        play.isInBookShelf = book != null;
        // Privileged users listen without limit: no timer and no unlock entries.
        play.isShowTimer = !TtsFreeDurationManager.getInstance().isPrivilegedUser(false);
        play.remainFreeTime = TtsFreeDurationManager.getInstance().getListenRemain();
        return play;
    }

    private void onHeaderClick(View v) {
        if (v == header.getVipUnlockText()) {
            TtsFreeDurationManager.getInstance().openPrivilegePage(0, false, -1, new Bundle());
        } else if (v == header.getAddShelfView() || v == header.getCoverView()
                || v == header.getTitleView() || v == header.getSubtitleView()) {
            finish();
        }
    }
}
