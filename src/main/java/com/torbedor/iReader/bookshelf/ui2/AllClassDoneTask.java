package com.torbedor.iReader.bookshelf.ui2;

import com.dj.sevenRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ShelfManager;
import com.torbedor.iReader.bookshelf.ui.ShelfMode;
import com.torbedor.iReader.bookshelf.ui.ShelfModeManager;

/** After a batch move back onto the shelf: the move ends, edit mode is left and the count is told. */
class AllClassDoneTask implements Runnable {

    final ClassMoveTask task;
    final int count;

    AllClassDoneTask(ClassMoveTask task, int count) {
        this.task = task;
        this.count = count;
    }

    @Override
    public void run() {
        task.fragment.batchRunning = false;
        ShelfManager.getInstance().getSelectedItems().clear();
        ShelfModeManager.getInstance().setMode(ShelfMode.Normal);
        task.fragment.onShelfRefreshed();
        APP.showToast(APP.getAppContext().getString(R.string.bksh_move_done, count));
        if (task.onDone != null) {
            task.onDone.run();
        }
    }
}
