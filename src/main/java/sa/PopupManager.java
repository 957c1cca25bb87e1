package sa;

/** The app-wide popup that is showing now, if any; guides wait while one is up. */
public class PopupManager {

    private static final PopupManager sInstance = new PopupManager();
    private int mShowing;

    public static PopupManager getInstance() {
        return sInstance;
    }

    public synchronized boolean isShowing() {
        return mShowing > 0;
    }
}
