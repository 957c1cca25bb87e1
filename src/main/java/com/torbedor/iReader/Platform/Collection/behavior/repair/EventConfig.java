package com.torbedor.iReader.Platform.Collection.behavior.repair;

/** How an upload reports back. */
public class EventConfig {

    public interface UploadListener {
        /** True when the listener handled the failure itself. */
        boolean onFail();

        void onSuccess();
    }

    private final UploadListener uploadListener;

    public EventConfig(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public UploadListener getUploadListener() {
        return uploadListener;
    }
}
