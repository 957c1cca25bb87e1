/*
 * Carries a text selection's book, chapter, index range, text and progress. When run, it creates
 * an IdeaDialog with IdeaCompleteCallback, which reads these fields back to save the note. TTS
 * page turning is switched off before the dialog is shown.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import com.torbedor.iReader.idea.IdeaDialog;

class ShowIdeaDialogTask implements Runnable {
    final BookBrowserFragment fragment;
    final String  bookId;
    final String  chapterId;
    final int     startIndex;
    final String  selectedText;
    final double  progress;
    final int     endIndex;
    final Bundle  extras;

    ShowIdeaDialogTask(BookBrowserFragment bookBrowserFragment, String bookId, String chapterId, int startIndex, String selectedText, double progress, int endIndex, Bundle extras) {
        this.fragment = bookBrowserFragment;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.startIndex = startIndex;
        this.selectedText = selectedText;
        this.progress = progress;
        this.endIndex = endIndex;
        this.extras = extras;
    }

    @Override
    public void run() {
        BookBrowserFragment bookBrowserFragment = this.fragment;
        // The new dialog replaces any earlier one in fragment.ideaDialog, so show() acts on this
        // instance.
        bookBrowserFragment.ideaDialog = new IdeaDialog( bookBrowserFragment.getActivity(), new IdeaCompleteCallback(this), this.extras);
        this.fragment.setTtsPageTurn(false);
        this.fragment.ideaDialog.show();
    }
}
