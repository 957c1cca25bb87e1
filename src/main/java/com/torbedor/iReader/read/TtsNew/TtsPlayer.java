package com.torbedor.iReader.read.TtsNew;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.ad.video.AdVideoManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.ui.manager.ReadUiManager;
import com.torbedor.iReader.read.ui.manager.TtsTimeDialogManager;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import control.TtsFreeDurationManager;

/**
 * Reads a book aloud through the system's TextToSpeech, a page at a time from the saved place and on
 * into the next chapters (an online book's as the reader gets them). While it plays, the free
 * listening time is spent (not by a privileged user); when none is left it pauses and opens the
 * time-up dialog.
 */
public class TtsPlayer {

    public static class PlayInfo {
        public Object bookInfo;
    }

    /** A book not held on this device: it is read from the reader's engine, which gets its chapters. */
    public interface ChapterSource {
        LayoutCore getLayoutCore();

        /** Asks the reader for the chapter after the engine's one (false: none); it then calls onChapterShown. */
        boolean nextChapter();
    }

    private static final long TICK = 1000L;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static int sBookId = -1;
    private static int sChapterId;
    private static PlayInfo sPlayInfo;
    private static TextToSpeech sTts;
    private static LayoutCore sCore;
    private static ChapterSource sSource;
    private static boolean sWaitingChapter;
    /** The engine is ready, and the daily gift was tried before the first page. */
    private static boolean sReady;
    private static boolean sGiftTried;
    private static boolean sPlaying;
    private static Runnable sOnChange;
    private static TtsTimeDialogManager sTimeDialog;

    private static final Runnable sTick = new Runnable() {
        @Override
        public void run() {
            if (!sPlaying) {
                return;
            }
            TtsFreeDurationManager manager = TtsFreeDurationManager.getInstance();
            if (!manager.isListenUnlocked(false)) {
                manager.spendListenTime(TICK);
            }
            if (!manager.isListenEnabled()) {
                timeUp();
                return;
            }
            notifyChange();
            sHandler.postDelayed(this, TICK);
        }
    };

    public static int getBookId() {
        return sBookId;
    }

    public static int getChapterId() {
        return sChapterId;
    }

    /** Stops listening; by says why. */
    public static void stop(com.torbedor.iReader.Platform.Collection.behavior.BID.TTSStopBy by) {
        pause();
        if (sTts != null) {
            sTts.shutdown();
            sTts = null;
        }
        sPlayInfo = null;
        sSource = null;
        sBookId = -1;
        notifyChange();
    }

    /** The listening bubble shows while something plays. */
    public static boolean canShowFloatWindow() {
        return sPlayInfo != null;
    }

    public static boolean isPlaying() {
        return sPlaying;
    }

    public static PlayInfo getCurrentPlayInfo() {
        return sPlayInfo;
    }

    /** Called on the main thread whenever the chapter, the play state or the time left changes. */
    public static void setOnChangeListener(Runnable listener) {
        sOnChange = listener;
    }

    public static void start(TTSSaveBean bean, boolean resume, boolean fromShelf, Bundle extras) {
        start(bean, resume, fromShelf, extras, null);
    }

    /** Starts listening at the saved place, once the engine is up and the daily gift was tried. */
    public static void start(TTSSaveBean bean, boolean resume, boolean fromShelf, Bundle extras, ChapterSource source) {
        stop(null);
        sBookId = bean.bookId;
        sChapterId = bean.chapIndex;
        sPlayInfo = new PlayInfo();
        sPlayInfo.bookInfo = bean;
        sSource = source;
        sWaitingChapter = false;
        sCore = source != null ? source.getLayoutCore() : new LayoutCore();
        if (source == null) {
            sCore.openText(readText(bean.bookPath), bean.readPosition);
        }
        sReady = false;
        sGiftTried = false;
        sPlaying = true;
        sTts = new TextToSpeech(APP.getAppContext(), status -> {
            sReady = status == TextToSpeech.SUCCESS;
            if (!sReady) {
                pause();
                return;
            }
            speakPage();
        });
        sTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                sHandler.post(() -> onPageDone(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                sHandler.post(() -> onPageDone(utteranceId));
            }
        });
        TtsFreeDurationManager.getInstance().tryAddGiveDuration(() -> {
            sGiftTried = true;
            speakPage();
        });
    }

    public static void pause() {
        sPlaying = false;
        sWaitingChapter = false;
        sHandler.removeCallbacks(sTick);
        if (sTts != null) {
            sTts.stop();
        }
        notifyChange();
    }

    /** Goes on from the start of the page it stopped on. */
    public static void resume() {
        if (sPlayInfo == null || sPlaying) {
            return;
        }
        sPlaying = true;
        speakPage();
    }

    private static void speakPage() {
        if (!sPlaying || !sReady || !sGiftTried || sTts == null) {
            return;
        }
        if (!TtsFreeDurationManager.getInstance().isListenEnabled()) {
            timeUp();
            return;
        }
        TTSSaveBean bean = (TTSSaveBean) sPlayInfo.bookInfo;
        bean.readPosition = sCore.getPosition();
        bean.chapIndex = sCore.getChapIndexCur();
        bean.chapterName = sCore.getChapterName(bean.chapIndex);
        sChapterId = bean.chapIndex;
        sTts.speak(sCore.getPageContent(), TextToSpeech.QUEUE_FLUSH, null, bean.readPosition);
        sHandler.removeCallbacks(sTick);
        sHandler.postDelayed(sTick, TICK);
        notifyChange();
    }

    private static void onPageDone(String utteranceId) {
        if (!sPlaying || sPlayInfo == null || !utteranceId.equals(((TTSSaveBean) sPlayInfo.bookInfo).readPosition)) {
            return;
        }
        if (sCore.onNextPage(0, 0)) {
            speakPage();
            if (sSource != null) {
                ReadUiManager.getInstance().refresh();
            }
        } else {
            // set first: a chapter already kept on the device is shown (onChapterShown) before nextChapter returns
            sWaitingChapter = sSource != null;
            if (!sWaitingChapter || !sSource.nextChapter()) {
                pause();
            }
        }
    }

    /** The reader opened the chapter listening waits for; readable: its text is there (not locked, not failed). */
    public static void onChapterShown(boolean readable) {
        if (!sWaitingChapter) {
            return;
        }
        sWaitingChapter = false;
        if (readable) {
            speakPage();
        } else {
            pause();
        }
    }

    /** No free time left: listening pauses and the time-up dialog offers VIP or a video for more. */
    private static void timeUp() {
        pause();
        TtsFreeDurationManager.getInstance().reportTimeOver();
        Activity activity = APP.getCurrActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (sTimeDialog == null) {
            sTimeDialog = new TtsTimeDialogManager();
        }
        sTimeDialog.showDialogWithCallback("VIDEOTINGFREE", "VIDEOTINGFREE", activity, String.valueOf(sBookId), (reply, objects) -> {
            Bundle free = AdVideoManager.getFreeParams();
            if (AdVideoManager.isValidReply(reply) && reply.getBoolean("reward_video_result") && free != null) {
                TtsFreeDurationManager.getInstance().updateListenTimeOnUi(true, free.getInt("param_tts_video_single_convert_duration"));
            }
        }, TtsTimeDialogManager.DIALOG_TYPE_AD_WALL, false, null);
    }

    private static void notifyChange() {
        if (sOnChange != null) {
            sOnChange.run();
        }
    }

    private static String readText(String path) {
        try {
            if (path != null && new File(path).isFile()) {
                return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        return "";
    }
}
