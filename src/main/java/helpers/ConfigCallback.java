package helpers;

/** Told whether a module's config could be fetched and stored. */
public interface ConfigCallback {
    void onResult(boolean success);
}
