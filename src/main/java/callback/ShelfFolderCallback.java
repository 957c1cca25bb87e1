package callback;

/** A folder cell asks for all its books to be picked (or all unpicked). */
public interface ShelfFolderCallback {

    void selectAllInFolder(String folderName);
}
