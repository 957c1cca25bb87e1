/*
 * Runs on the UI thread after a fetch to show today's coins and, when asked, refresh the new-book
 * task view with the tasks just parsed.
 */
package com.torbedor.iReader.read.task;

class UpdateGoldRunnable implements Runnable {

    final TaskFetchCallback callback;
    final int todayCoin;

    UpdateGoldRunnable(TaskFetchCallback callback, int todayCoin) {
        this.callback = callback;
        this.todayCoin = todayCoin;
    }

    @Override
    public void run() {
        if (callback.readTaskView != null) {
            callback.readTaskView.updateGoldNum(todayCoin);
            // The new-book view is refreshed only when the fetch asked for it, and it reads the
            // tasks that TaskFetchCallback just stored.
            if (callback.refreshBookTask && callback.manager.readGoldTasks != null) {
                callback.manager.updateNewBookTaskView(callback.readTaskView, callback.bookId);
            }
        }
    }
}
