package com.torbedor.iReader.bookshelf.ui2;

/** After a batch move into a folder: as after a move back onto the shelf. */
class FolderDoneTask extends AllClassDoneTask {

    FolderDoneTask(ClassMoveTask task, int count) {
        super(task, count);
    }
}
