/*
 * Stand-in for the native typesetting engine's page interface (the renderer can't be had): it pages
 * a book's plain text into pages of a fixed number of characters; a short line "第N章 title" opens a
 * chapter. A book's chapters can also be given one by one (an online book's downloaded chapters), each a
 * chapter of its own whatever its heading. A position is "chapter,offset" (offset within the chapter), as
 * core.createPosition makes.
 */
package com.torbedor.iReader.JNI;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UICore {

    public static final int PAGE_CHARS = 500;
    private static final Pattern CHAPTER = Pattern.compile("(?m)^\\s*第[0-9零一二三四五六七八九十百千]+[章节回](\\s.{0,30})?$");

    private String mText = "";
    private final ArrayList<Integer> mChapterStarts = new ArrayList<>();
    private int mPageStart;
    private int mEffectMode = 1;
    private boolean mTwoPage;

    public void openText(String text, String position) {
        mText = text == null ? "" : text;
        mChapterStarts.clear();
        Matcher m = CHAPTER.matcher(mText);
        while (m.find()) {
            mChapterStarts.add(m.start());
        }
        if (mChapterStarts.isEmpty() || mChapterStarts.get(0) != 0) {
            mChapterStarts.add(0, 0);
        }
        mPageStart = 0;
        jumpToPosition(position);
    }

    /** Opens the chapters, each a chapter of its own (its first line is its name), at position. */
    public void openChapters(List<String> chapters, String position) {
        StringBuilder text = new StringBuilder();
        mChapterStarts.clear();
        for (String chapter : chapters) {
            mChapterStarts.add(text.length());
            text.append(chapter).append('\n');
        }
        if (mChapterStarts.isEmpty()) {
            mChapterStarts.add(0);
        }
        mText = text.toString();
        mPageStart = 0;
        jumpToPosition(position);
    }

    public void jumpToPosition(String position) {
        int offset = toOffset(position);
        if (offset >= 0 && offset < Math.max(1, mText.length())) {
            mPageStart = offset - (offset - chapterStart(chapterOf(offset))) % PAGE_CHARS;
        }
    }

    public String getPageContent() {
        return mText.substring(mPageStart, pageEnd());
    }

    public boolean onNextPage(int x, int y) {
        int end = pageEnd();
        if (end >= mText.length()) {
            return false;
        }
        mPageStart = end;
        return true;
    }

    public boolean onPrevPage(int x, int y) {
        if (mPageStart == 0) {
            return false;
        }
        int chap = chapterOf(mPageStart - 1);
        int start = chapterStart(chap);
        mPageStart = start + (mPageStart - 1 - start) / PAGE_CHARS * PAGE_CHARS;
        return true;
    }

    public int getChapIndexCur() {
        return chapterOf(mPageStart);
    }

    /** The chapter's first line (its heading). */
    public String getChapterName(int chap) {
        int start = chapterStart(chap);
        int end = mText.indexOf('\n', start);
        return mText.substring(start, end < 0 ? mText.length() : end).trim();
    }

    /** Opens the page holding the next match of key after the current page; false if none. */
    public boolean searchNext(String key) {
        int at = key == null || key.isEmpty() ? -1 : mText.indexOf(key, pageEnd());
        if (at < 0) {
            return false;
        }
        int chap = chapterOf(at);
        jumpToPosition(chap + "," + (at - chapterStart(chap)));
        return true;
    }

    public int getChapterCount() {
        return mChapterStarts.size();
    }

    public String getPosition() {
        int chap = chapterOf(mPageStart);
        return chap + "," + (mPageStart - chapterStart(chap));
    }

    public boolean isPositionInCurPage(String position) {
        int offset = toOffset(position);
        return offset >= mPageStart && offset < pageEnd();
    }

    /** Plain text pages are laid out when asked for; there is nothing to redo. */
    public void onRefreshPage(boolean full) {
    }

    public int getcurrentEffectMode() {
        return mEffectMode;
    }

    public void setEffectMode(int mode) {
        mEffectMode = mode;
    }

    public boolean isTwoPage() {
        return mTwoPage;
    }

    /** Plain text has no HTML fee pages. */
    public boolean isHtmlFeePageCur() {
        return false;
    }

    public boolean isCurtPageSupportWriteIdea() {
        return mText.length() > 0;
    }

    /** Plain pages do not scroll by themselves. */
    public void onStopAutoScroll() {
    }

    public void notifyDownLoadChapFinish(boolean success) {
        onRefreshPage(false);
    }

    private int pageEnd() {
        int chap = chapterOf(mPageStart);
        int chapEnd = chap + 1 < mChapterStarts.size() ? mChapterStarts.get(chap + 1) : mText.length();
        return Math.min(chapEnd, mPageStart + PAGE_CHARS);
    }

    private int chapterStart(int chap) {
        return mChapterStarts.isEmpty() ? 0 : mChapterStarts.get(Math.max(0, Math.min(chap, mChapterStarts.size() - 1)));
    }

    private int chapterOf(int offset) {
        int chap = 0;
        for (int i = 0; i < mChapterStarts.size(); i++) {
            if (mChapterStarts.get(i) <= offset) {
                chap = i;
            }
        }
        return chap;
    }

    private int toOffset(String position) {
        if (position == null) {
            return -1;
        }
        String[] parts = position.split(",");
        try {
            return parts.length == 2 ? chapterStart(Integer.parseInt(parts[0])) + Integer.parseInt(parts[1]) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
