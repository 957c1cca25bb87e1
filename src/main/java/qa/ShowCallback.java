package qa;

/** Told when a view the caller waited for is shown. */
public interface ShowCallback {

    void onShow();
}
