/*
 * When the idea dialog completes, saves a highlight note from the selection held by
 * ShowIdeaDialogTask together with the dialog's source id, care type and privacy flag. The same
 * three values are stored on the fragment, a cpl_xiangfa event is logged, and the read UI is
 * refreshed.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.read.ui.manager.ReadUiManager;

class IdeaCompleteCallback implements IdeaDialog.IdeaDialogListener {
    final ShowIdeaDialogTask task;

    IdeaCompleteCallback(ShowIdeaDialogTask task) {
        this.task = task;
    }

    @Override
    public void onComplete(String sourceId, String careType, boolean isPrivate) {

        this.task.fragment.saveHighLightNote(sourceId, this.task.bookId, this.task.chapterId, this.task.startIndex, this.task.selectedText, this.task.progress, this.task.endIndex, careType, isPrivate);
        this.task.fragment.setSourceInfo(sourceId, careType, isPrivate);
        // 增加埋点
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("bid", this.task.fragment.getBookIdString());
        arrayMap.put("cid", String.valueOf(this.task.fragment.getCurrentChapterId()));
        // type is shuzhai when isCurrentChapterShown is set and xiangfa otherwise; scope follows
        // the privacy flag.
        arrayMap.put("type", this.task.fragment.isCurrentChapterShown ? "shuzhai" : "xiangfa");
        arrayMap.put("scope", isPrivate ? "private" : "all");
        BEvent.event("cpl_xiangfa", arrayMap);

        ReadUiManager.getInstance().refresh();
    }
}
