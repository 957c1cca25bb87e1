package callback;

/** The shelf grid's dragged cell: the position hidden while it is dragged (-100 none). */
public interface ShelfGridCallback {

    int getCheckedPosition();

    void setCheckedPosition(int position);
}
